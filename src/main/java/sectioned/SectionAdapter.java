/*
 * Flattens a sectioned model into one RecyclerView list using three parallel arrays indexed by
 * adapter position: the section, the index within the section and the row type. setupIndices fills
 * them from the abstract count, header and footer callbacks. getItemCount, getItemViewType and
 * onBindViewHolder read only these arrays, so they show the model as of the last rebuild. A
 * rebuild happens on attach and on notifyDataSetChanged, through a self-registered observer; the
 * finer notifyItem calls do not trigger one.
 */
package sectioned;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sectioned grid base: each section is an optional header, its items, then an optional footer.
 * sectionForPosition maps an adapter position to its section; setupIndices rebuilds the maps.
 */
public abstract class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns these row types, and onCreateViewHolder sends any type other than
     * the two section types to an item holder.
     */
    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    /**
     * Each rebuild assigns new arrays, so a reference kept from before the rebuild still holds the
     * old mapping.
     */
    public int[] sectionForPosition = new int[0];
    public int[] positionWithinSection = new int[0];
    private int[] typeForPosition = new int[0];

    /**
     * onChanged fires only for notifyDataSetChanged; the default range callbacks do nothing.
     */
    private final RecyclerView.AdapterDataObserver indexObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            setupIndices();
        }
    };

    public SectionAdapter() {
        // Calls super directly; the indexObserver field is already set because field initializers
        // run before this body.
        super.registerAdapterDataObserver(indexObserver);
    }

    /** Observers hear a change last-registered first, so the index rebuild stays last registered and the others read the new count. */
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Unregistering first keeps the index observer registered only once while it moves to the
        // end.
        super.unregisterAdapterDataObserver(indexObserver);
        super.registerAdapterDataObserver(observer);
        super.registerAdapterDataObserver(indexObserver);
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasHeaderInSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract RecyclerView.ViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int section, int position);

    protected abstract void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section, int position);

    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int index, int position);

    /**
     * Counts first to size the arrays, then fills them. Example: section 0 has a header and 2
     * items, section 1 has a header, 1 item and a footer. The count is 3 + 3 = 6, the types are H,
     * I, I, H, I, F, the sections are 0, 0, 0, 1, 1, 1 and the within-section indexes are 0, 0, 1,
     * 0, 0, 0.
     */
    public void setupIndices() {
        int count = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            count += getItemCountForSection(s) + (hasHeaderInSection(s) ? 1 : 0) + (hasFooterInSection(s) ? 1 : 0);
        }
        sectionForPosition = new int[count];
        positionWithinSection = new int[count];
        typeForPosition = new int[count];
        int p = 0;
        for (int s = 0; s < sections; s++) {
            if (hasHeaderInSection(s)) p = mark(p, s, 0, TYPE_SECTION_HEADER);
            // The callbacks are asked again in this second pass and must give the same answers as
            // in the first, or mark runs past the end of the arrays.
            int items = getItemCountForSection(s);
            for (int i = 0; i < items; i++) p = mark(p, s, i, TYPE_ITEM);
            if (hasFooterInSection(s)) p = mark(p, s, 0, TYPE_SECTION_FOOTER);
        }
    }

    /**
     * Writes one position into all three arrays and returns the next free position.
     */
    private int mark(int p, int section, int index, int type) {
        sectionForPosition[p] = section;
        positionWithinSection[p] = index;
        typeForPosition[p] = type;
        return p + 1;
    }

    /**
     * A position at or past the count from the last rebuild throws ArrayIndexOutOfBoundsException.
     */
    public boolean isSectionHeaderPosition(int position) {
        return typeForPosition[position] == TYPE_SECTION_HEADER;
    }

    public boolean isSectionFooterPosition(int position) {
        return typeForPosition[position] == TYPE_SECTION_FOOTER;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Builds the maps when the adapter is attached, so it shows its sections without a
        // notifyDataSetChanged call.
        setupIndices();
    }

    @Override
    public int getItemCount() {
        // Stays 0 until the first rebuild.
        return sectionForPosition.length;
    }

    @Override
    public int getItemViewType(int position) {
        return typeForPosition[position];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) return onCreateSectionHeaderViewHolder(parent, viewType);
        if (viewType == TYPE_SECTION_FOOTER) return onCreateSectionFooterViewHolder(parent, viewType);
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int section = sectionForPosition[position];
        // Header and footer binds get the adapter position; items also get their index within the
        // section, so position 2 in the example above binds section 0, index 1.
        if (isSectionHeaderPosition(position)) onBindSectionHeaderViewHolder(holder, section, position);
        else if (isSectionFooterPosition(position)) onBindSectionFooterViewHolder(holder, section, position);
        else onBindItemViewHolder(holder, section, positionWithinSection[position], position);
    }
}
