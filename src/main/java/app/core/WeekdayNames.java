/*
 * Maps a weekday number to its localized name from string resources, through one shared INSTANCE.
 */
package app.core;

import android.content.Context;

import com.cytano.gallery.preview.R;

import kotlin.jvm.internal.Intrinsics;

public final class WeekdayNames {

   public static final WeekdayNames INSTANCE = new WeekdayNames();

   private WeekdayNames() {

   }

   /**
    * 获取星期几的名称
    *
    * @param ctx     ctx
    * @param weekday 0-6 对应的是周日到周六
    * @return 指定星期几的名称
    */
   public final String getWeekdayName(Context ctx, int weekday) {
      String str;
      Intrinsics.checkNotNullParameter(ctx, "ctx");
      // 0 is Sunday through 6 Saturday; java.util.Calendar's DAY_OF_WEEK runs 1 to 7 from Sunday,
      // so such a value must be reduced by one first.
      switch (weekday) {
         case 0:
            // Each case looks its string up through the given context, so the name follows that
            // context's locale.
            str = ctx.getString(R.string.sunday);
            Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
            return str;
         case 1:
            str = ctx.getString(R.string.monday);
            Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
            return str;
         case 2:
            str = ctx.getString(R.string.thesday);
            Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
            return str;
         case 3:
            str = ctx.getString(R.string.wednesday);
            Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
            return str;
         case 4:
            str = ctx.getString(R.string.thursday);
            Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
            return str;
         case 5:
            str = ctx.getString(R.string.friday);
            Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
            return str;
         case 6:
            str = ctx.getString(R.string.saturday);
            Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
            return str;
         // Any number outside 0 to 6, negatives included, yields an empty string rather than an
         // error.
         default:
            return "";
      }
   }
}
