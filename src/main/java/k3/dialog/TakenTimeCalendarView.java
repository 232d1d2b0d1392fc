/*
 * Date picker with a header holding the month button and previous and next arrows. Below the
 * header, a stacked area shows either a 6x7 grid of days or a year wheel and a month wheel. State
 * lives in displayedMonth, selectedDate and the monthPickerShown flag, and each change goes
 * through updateViews. updateViews redraws the header, switches between grid and wheels, syncs the
 * wheels and refills all 42 day cells. selectMonth reports the new date through onDateSelected;
 * setDate changes it without reporting, and setEnabled redraws so the children follow the enabled
 * state.
 */
package k3.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import com.cytano.gallery.preview.R;

import java.text.NumberFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.format.TextStyle;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import unnamed.EqualityUtil;
import unnamed.CoroutineUtils;
import unnamed.WheelValueListener;
import unnamed.MonthButtonClickListener;
import unnamed.PreviousMonthClickListener;
import unnamed.NextMonthClickListener;
import unnamed.DayClickListener;
import unnamed.Callback;
import unnamed.WheelRange;
import unnamed.ColorMath;
import unnamed.IntCallback;

public final class TakenTimeCalendarView extends LinearLayout {
    /**
     * Field initializers run after the superclass constructor, so resources are available here;
     * the constructor body then uses this locale for week start, formats and labels.
     */
    public final Locale locale = getResources().getConfiguration().getLocales().get(0);
    /**
     * Locale-dependent, for example Sunday in the United States and Monday in much of Europe; it
     * decides both the weekday header order and the grid offset.
     */
    public final DayOfWeek firstDayOfWeek;
    /**
     * Uses the locale's preferred layout for a year with a full month name, for example month name
     * then year in English.
     */
    public final DateTimeFormatter monthFormatter;
    /**
     * Grouping is turned off, so numbers come out as plain locale digits without separators.
     */
    public final NumberFormat numberFormat;
    public final int accentColor;
    public final int primaryColor;
    public final int secondaryColor;
    /**
     * The month shown in the header and grid; selectMonth and setDate keep it in the same month as
     * selectedDate.
     */
    public YearMonth displayedMonth;
    public LocalDate selectedDate;
    public final AppCompatButton monthButton;
    public final AppCompatImageButton previousMonthButton;
    public final AppCompatImageButton nextMonthButton;
    public final LinearLayout daysLayout;
    public final LinearLayout wheelLayout;
    /**
     * The 42 day cells in row-major order, so a cell's index is week row times 7 plus its column.
     */
    public final ArrayList<TextView> dayViews;
    /**
     * Year range 1 to 9999 matches the limits used for the previous and next buttons in
     * updateViews.
     */
    public final TakenTimeWheel yearWheel;
    public final TakenTimeWheel monthWheel;


    /**
     * When true, the wheels are shown instead of the day grid.
     */
    public boolean monthPickerShown;
    /**
     * Called with the new date after selectMonth; null means nobody is told.
     */
    public IntCallback onDateSelected;

    public
    TakenTimeCalendarView(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);
        this.firstDayOfWeek = WeekFields.of(locale).getFirstDayOfWeek();
        this.monthFormatter = DateTimeFormatter.ofPattern(
                DateFormat.getBestDateTimePattern(locale, "yMMMM"), locale);
        NumberFormat integerInstance = NumberFormat.getIntegerInstance(locale);
        integerInstance.setGroupingUsed(false);
        this.numberFormat = integerInstance;
        this.accentColor = context.getColor(R.color.main_color);
        TypedArray primaryAttrs = getContext().obtainStyledAttributes(
                new int[]{16842806});
        // The typed array is recycled in finally, so it is released even if reading the colour
        // throws.
        try {
            this.primaryColor = primaryAttrs.getColor(0, -16777216);
        } finally {
            primaryAttrs.recycle();
        }

        TypedArray secondaryAttrs = getContext().obtainStyledAttributes(
                new int[]{16842808});
        try {
            this.secondaryColor = secondaryAttrs.getColor(0, -16777216);
        } finally {
            secondaryAttrs.recycle();
        }

        // Starts on today's date, with its month displayed.
        this.selectedDate = LocalDate.now();
        this.displayedMonth = YearMonth.from(this.selectedDate);
        monthButton = new AppCompatButton(context);
        previousMonthButton = createNavButton(R.string.taken_time_previous_month, true);
        nextMonthButton = createNavButton(R.string.taken_time_next_month, false);
        LinearLayout daysLayoutLocal = new LinearLayout(context);
        daysLayoutLocal.setOrientation(VERTICAL);
        this.daysLayout = daysLayoutLocal;
        LinearLayout wheelLayoutLocal = new LinearLayout(context);
        wheelLayoutLocal.setOrientation(HORIZONTAL);
        // Forced left-to-right so the year wheel stays to the left of the month wheel in
        // right-to-left locales.
        wheelLayoutLocal.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        wheelLayoutLocal.setPadding(this.dpToPx(32), 0, this.dpToPx(32), 0);
        this.wheelLayout = wheelLayoutLocal;
        dayViews = new ArrayList<>();
        this.yearWheel = new TakenTimeWheel(context, new WheelRange(1, 9999, 1),
                this.accentColor, this.secondaryColor, new Callback(
                5, context, this), new WheelValueListener(this, 0));
        this.monthWheel = new TakenTimeWheel(context, new WheelRange(1, 12, 1),
                this.accentColor, this.secondaryColor, new WheelValueListener(this, 1), new WheelValueListener(this, 2));

        this.setOrientation(VERTICAL);
        this.setPadding(this.dpToPx(8), 0, this.dpToPx(8), 0);
        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setGravity(16);
        monthButton.setGravity(8388627);
        monthButton.setAllCaps(false);
        monthButton.setTextSize(16.0F);
        monthButton.setIncludeFontPadding(false);
        monthButton.setTextColor(this.primaryColor);
        monthButton.setBackground(null);
        monthButton.setMinWidth(0);
        monthButton.setMinimumWidth(0);
        monthButton.setCompoundDrawablePadding(this.dpToPx(6));
        monthButton.setPadding(this.dpToPx(8), 0, this.dpToPx(8), 0);
        monthButton.setOnClickListener(new MonthButtonClickListener(monthButton, this));
        headerLayout.addView(monthButton, new LinearLayout.LayoutParams(-2,
                this.dpToPx(48)));
        // A zero-width spacer with weight 1 takes the free room and pushes both arrow buttons to
        // the end of the header.
        headerLayout.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1.0F));
        headerLayout.addView(previousMonthButton, new LinearLayout.LayoutParams(this.dpToPx(48),
                this.dpToPx(48)));
        headerLayout.addView(nextMonthButton, new LinearLayout.LayoutParams(this.dpToPx(48),
                this.dpToPx(48)));
        this.addView(headerLayout);
        previousMonthButton.setOnClickListener(new PreviousMonthClickListener(this));
        nextMonthButton.setOnClickListener(new NextMonthClickListener(this));
        LinearLayout weekdayRow = new LinearLayout(context);

        for (int dayOfWeekIndex = 0; dayOfWeekIndex < 7; ++dayOfWeekIndex) {
            TextView weekdayLabel = new TextView(context);
            // DayOfWeek.plus wraps past Sunday, so with a Sunday start the labels run Sunday,
            // Monday through Saturday.
            DayOfWeek day = firstDayOfWeek.plus(dayOfWeekIndex);
            weekdayLabel.setText(day.getDisplayName(TextStyle.SHORT, locale));
            weekdayLabel.setGravity(17);
            weekdayLabel.setTextColor(this.secondaryColor);
            weekdayLabel.setTextSize(13.0F);
            weekdayRow.addView(weekdayLabel, new LinearLayout.LayoutParams(0,
                    this.dpToPx(28), 1.0F));
        }

        daysLayout.addView(weekdayRow);

        // Six rows of seven cells always fit a month: the worst case is 6 leading blanks plus 31
        // days, which is 37 cells.
        for (int weekRowIndex = 0; weekRowIndex < 6; ++weekRowIndex) {
            LinearLayout weekRow = new LinearLayout(context);

            for (int dayCellIndex = 0; dayCellIndex < 7; ++dayCellIndex) {
                TextView dayCell = new TextView(context);
                dayCell.setGravity(17);
                dayCell.setTextSize(16.0F);
                dayViews.add(dayCell);
                weekRow.addView(dayCell, new LinearLayout.LayoutParams(0,
                        this.dpToPx(44), 1.0F));
            }

            daysLayout.addView(weekRow);
        }

        yearWheel.setContentDescription(
                context.getString(R.string.taken_time_year));
        monthWheel.setContentDescription(
                context.getString(R.string.taken_time_month));
        wheelLayout.addView(yearWheel, new LinearLayout.LayoutParams(0, -1, 1.0F));
        wheelLayout.addView(monthWheel, new LinearLayout.LayoutParams(0, -1, 1.0F));
        // The grid and the wheels are stacked in one frame and updateViews shows only one of them;
        // the minimum height keeps the picker from jumping in size when switching. The wheel row
        // is as tall as the year wheel's viewport.
        FrameLayout contentStack = new FrameLayout(context);
        contentStack.setMinimumHeight(this.dpToPx(292));
        contentStack.addView(daysLayout, new FrameLayout.LayoutParams(-1, -2));
        contentStack.addView(wheelLayout, new FrameLayout.LayoutParams(-1,
                this.yearWheel.getViewportHeight(), 17));
        this.addView(contentStack);
        // First render, once every child view exists.
        this.updateViews();
    }

    /**
     * A single right-arrow drawable serves both directions; the previous button is rotated 180
     * degrees. The caller gives it a 48dp square, and the 12dp padding on each side leaves the
     * icon in the middle.
     */
    public final
    AppCompatImageButton createNavButton(
            int contentDescRes, boolean isPrevious) {
        AppCompatImageButton button = new AppCompatImageButton(getContext());
        button.setImageResource(R.drawable.baseline_keyboard_arrow_right_24);
        button.setImageTintList(ColorStateList.valueOf(this.accentColor));
        button.setRotation(isPrevious ? 180.0F : 0.0F);
        Context buttonContext = button.getContext();
        button.setContentDescription(buttonContext.getString(contentDescRes));
        button.setBackground(null);
        button.setPadding(this.dpToPx(12), this.dpToPx(12), this.dpToPx(12),
                this.dpToPx(12));
        return button;
    }

    /**
     * Does nothing while disabled. Otherwise it keeps the selected day of month but clamps it to
     * the new month's length. Example: day 31 moved to a 30-day month becomes day 30. The callback
     * fires even when the month is unchanged.
     */
    public final void selectMonth(
            YearMonth month) {
        if (!isEnabled()) {
            return;
        }

        this.displayedMonth = month;
        int dayOfMonth = this.selectedDate.getDayOfMonth();
        int maxDaysInMonth = month.lengthOfMonth();
        int daysToDisplay;

        if (dayOfMonth > maxDaysInMonth) {
            daysToDisplay = maxDaysInMonth;
        } else {
            daysToDisplay = dayOfMonth;
        }

        LocalDate date = month.atDay(daysToDisplay);
        this.selectedDate = date;
        this.updateViews();
        IntCallback dateCallback = this.onDateSelected;
        if (dateCallback != null) {
            dateCallback.invoke(this.selectedDate);
        }
    }

    /**
     * The result is truncated, not rounded: 6dp at density 2.625 is 15.75, which gives 15.
     */
    public final int dpToPx(final int dp) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return (int) ((float) dp *
                dm.density);
    }

    public final void updateViews() {
        GradientDrawable selectedDrawable;
        final String monthText = this.displayedMonth.format(monthFormatter);
        this.monthButton.setText(monthText);
        this.monthButton.setTextColor(this.monthPickerShown ? this.accentColor :
                this.primaryColor);

        // A down chevron while the wheels are open and a right arrow otherwise. mutate() keeps the
        // tint and bounds from affecting other users of the same drawable, and a null drawable
        // simply leaves the button without an end icon.
        int smallIcon = this.monthPickerShown ? R.drawable.taken_time_chevron_down : R.drawable.baseline_keyboard_arrow_right_24;
        Drawable chevron = CoroutineUtils.loadDrawable(this.getContext(), smallIcon);
        Drawable d = null;
        if (chevron != null) {
            d = chevron.mutate();
        }

        if (d != null) {
            d.setBounds(0, 0, this.dpToPx(18), this.dpToPx(18));
            d.setTint(accentColor);
        }

        // Set in the relative end slot, so the icon sits on the left in right-to-left layouts.
        this.monthButton.setCompoundDrawablesRelative(
                (Drawable)null, (Drawable)null, d, (Drawable)null);
        // The description says what a tap will do, with the current month text included.
        this.monthButton.setContentDescription(
                this.monthPickerShown
                        ? this.getContext().getString(R.string.taken_time_show_days,
                        this.monthButton.getText())
                        : this.getContext().getString(R.string.taken_time_choose_month,
                        this.monthButton.getText()));
        this.monthButton.setEnabled(this.isEnabled());
        // Navigation stops at January of year 1 and December of year 9999, the same span the
        // wheels cover.
        this.previousMonthButton.setEnabled(
                this.isEnabled() && this.displayedMonth
                        .compareTo(YearMonth.of(1, 1)) > 0);
        this.nextMonthButton.setEnabled(
                this.isEnabled() && this.displayedMonth
                        .compareTo(YearMonth.of(9999, 12)) < 0);
        this.daysLayout.setVisibility(this.monthPickerShown ? 8 : 0);
        this.wheelLayout.setVisibility(this.monthPickerShown ? 0 : 8);
        this.yearWheel.setEnabled(this.isEnabled());
        this.monthWheel.setEnabled(this.isEnabled());
        // While the wheels are hidden or disabled, any wheel scroll in progress is stopped.
        // ignoreScrollEvents is true only while stopWheelScroll runs and false again right after.
        if (!this.monthPickerShown || !this.isEnabled()) {
            TakenTimeWheel yearWheel = this.yearWheel;
            yearWheel.ignoreScrollEvents = true;
            yearWheel.stopWheelScroll();
            yearWheel.ignoreScrollEvents = false;
            TakenTimeWheel monthWheel = this.monthWheel;
            monthWheel.ignoreScrollEvents = true;
            monthWheel.stopWheelScroll();
            monthWheel.ignoreScrollEvents = false;
        }

        // Opening the wheels puts them on the displayed year and month.
        if (this.monthPickerShown) {
            this.yearWheel.setValue(this.displayedMonth.getYear());
            this.monthWheel.setValue(this.displayedMonth.getMonthValue());
        }

        YearMonth month = this.displayedMonth;
        DayOfWeek firstWeekday = this.firstDayOfWeek;
        // number of empty cells before the 1st of the month in a 6x7 grid
        int leadingDays = (month.atDay(1).getDayOfWeek().getValue() - firstWeekday.getValue() + 7) % 7;
        // Example: the 1st falls on a Wednesday (3) and weeks start Monday (1), so (3 - 1 + 7) % 7
        // = 2 blanks. With a Sunday (7) start it is (3 - 7 + 7) % 7 = 3.
        ArrayList<LocalDate> visibleDates = new ArrayList<>(42);

        for (int gridIndex = 0; gridIndex < 42; ++gridIndex) {
            // Maps a cell to a day number. With 2 blanks, cell 0 is -1 and cell 2 is day 1.
            // Numbers outside 1 to the month's length get null, which marks a blank cell.
            int dayNumber = gridIndex - leadingDays + 1;
            boolean insideMonth;
            if (1 <= dayNumber) {
                if (dayNumber <= month.lengthOfMonth()) {
                    insideMonth = true;
                } else {
                    insideMonth = false;
                }
            } else {
                insideMonth = false;
            }

            LocalDate date = null;
            if (insideMonth) {
                date = month.atDay(dayNumber);
            }

            visibleDates.add(date);
        }

        int index = 0;

        // dayViews and visibleDates both hold 42 entries in the same order, so the shared index
        // pairs each cell with its date.
        for (Iterator<TextView> iterator = this.dayViews.iterator(); iterator.hasNext(); ++index) {
            TextView dayView = iterator.next();
            final LocalDate date = visibleDates.get(index);
            String dayText = null;
            if (date != null) {
                dayText = this.numberFormat.format(date.getDayOfMonth());
            }

            // Blank cells get empty text, are disabled, and have no description and no click
            // listener.
            dayView.setText(dayText != null ? dayText : "");
            dayView.setEnabled(this.isEnabled() && date != null);
            // A cell is selected only when its date equals selectedDate. If the selected date is
            // in another month, no cell is highlighted.
            dayView.setSelected(EqualityUtil.areEqual(date, this.selectedDate));
            dayView.setContentDescription(
                    date != null
                            ? date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)
                            .withLocale(locale))
                            : null);
            // The selected cell gets a filled accent-coloured circle; other cells have no
            // background.
            if (dayView.isSelected()) {
                selectedDrawable = new GradientDrawable();
                selectedDrawable.setShape(GradientDrawable.OVAL);
                selectedDrawable.setColor(this.accentColor);
            } else {
                selectedDrawable = null;
            }

            dayView.setBackground(selectedDrawable);
            // on the accent circle use whichever of white or black contrasts more
            int textColor;
            if (ColorMath.contrast(Color.WHITE, this.accentColor) >= ColorMath
                    .contrast(Color.BLACK, this.accentColor)) {
                textColor = Color.WHITE;
            } else {
                textColor = Color.BLACK;
            }

            // Unselected cells always use the theme's primary text colour, whatever the contrast
            // result above.
            if (!dayView.isSelected()) {
                textColor = this.primaryColor;
            }

            dayView.setTextColor(textColor);
            dayView.setOnClickListener(date == null ? null : new DayClickListener(this, date));
        }
    }

    public final IntCallback getOnDateSelected() {
        return this.onDateSelected;
    }

    /**
     * Does nothing when the date is unchanged. Otherwise it jumps the grid to that date's month
     * and redraws. Unlike selectMonth, it ignores the enabled state and does not call
     * onDateSelected, so setting the date from code is not reported back.
     */
    public final void setDate(
            LocalDate date) {
        if (EqualityUtil.areEqual(this.selectedDate, date)) {
            return;
        }

        this.selectedDate = date;
        this.displayedMonth = YearMonth.from(date);
        this.updateViews();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Redraws so the buttons, day cells and wheels pick up the new enabled state, and any
        // wheel scroll in progress stops when the view is disabled.
        super.setEnabled(enabled);
        this.updateViews();
    }

    public final void setOnDateSelected(IntCallback handler) {
        this.onDateSelected = handler;
    }

    public TakenTimeCalendarView(Context context) {
        this(context, null);
    }

    public static final int UNSET_VALUE = 0;
}
