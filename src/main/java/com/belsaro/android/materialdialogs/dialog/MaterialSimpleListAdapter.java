package com.belsaro.android.materialdialogs.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List of {@link MaterialSimpleListItem} rows (icon and text) for a dialog built with
 * {@link CustomDialogBuilder#adapter}. Tapping a row calls the {@link Callback} with the dialog,
 * the row index and the item; the dialog stays open unless the callback dismisses it.
 */
public class MaterialSimpleListAdapter extends BaseAdapter {

    private static final String TAG = "MATERIAL_SIMPLE_LIST_ADAPTER";

    /**
     * Selection of a row.
     */
    public interface Callback {
        void onMaterialListItemSelected(CustomDialog dialog, int index, MaterialSimpleListItem item);
    }

    /**
     * Items in display order; the index passed to the callback is the position in this list.
     */
    private final List<MaterialSimpleListItem> items = new ArrayList<>();
    private final Callback callback;
    /**
     * Set by the dialog through setDialog. Until then the callback receives null as the dialog.
     */
    private CustomDialog dialog;

    public MaterialSimpleListAdapter(final Callback callback) {
        this.callback = callback;
    }

    public void add(final MaterialSimpleListItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addAll(final Collection<MaterialSimpleListItem> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Binds the adapter to the dialog that shows it (done by the dialog).
     */
    void setDialog(final CustomDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Called by the dialog when a row is tapped.
     */
    void onItemClicked(final int index) {
        // A tap is ignored when no callback was given or the index is outside the current list.
        if (callback != null && index >= 0 && index < items.size()) {
            callback.onMaterialListItemSelected(dialog, index, items.get(index));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MaterialSimpleListItem getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Row ids come from the items. Items built without Builder.id all have id 0.
        return items.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        // Declares the ids from getItemId as stable. They are the values set with
        // MaterialSimpleListItem.Builder.id.
        return true;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final Context context = parent.getContext();
        final RowHolder holder;
        final View row;
        // A recycled view is reused only when it carries a RowHolder tag. Any other view is
        // replaced by a new row.
        if (convertView != null && convertView.getTag() instanceof RowHolder) {
            row = convertView;
            holder = (RowHolder) convertView.getTag();
        } else {
            holder = new RowHolder(context);
            row = holder.root;
            row.setTag(holder);
        }
        holder.bind(getItem(position));
        return row;
    }

    /**
     * Converts dp to pixels, rounded. For example, 56 dp at density 2.0 gives 112 px.
     */
    private static int dp(final Context context, final float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Row built in code: a 40 dp icon, a 16 dp gap, then the title taking the rest of the width.
     */
    private static class RowHolder {
        final LinearLayout root;
        final ImageView icon;
        final TextView title;

        RowHolder(final Context context) {
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setMinimumHeight(dp(context, 56));
            root.setPadding(dp(context, 24), dp(context, 8), dp(context, 24), dp(context, 8));

            icon = new ImageView(context);
            final int size = dp(context, 40);
            final LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
            iconParams.setMarginEnd(dp(context, 16));
            root.addView(icon, iconParams);

            title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Width 0 with weight 1 gives the title all the width left after the icon.
            root.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }

        /**
         * Every visual property is set on each bind, because rows are recycled and would otherwise
         * keep values from an earlier item.
         */
        void bind(final MaterialSimpleListItem item) {
            if (item.getIcon() != null) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageDrawable(item.getIcon());
                // Colour 0 means no circle. The background is cleared so a recycled row does not
                // keep an earlier item's circle.
                if (item.getBackgroundColor() != 0) {
                    final GradientDrawable circle = new GradientDrawable();
                    circle.setShape(GradientDrawable.OVAL);
                    circle.setColor(item.getBackgroundColor());
                    icon.setBackground(circle);
                } else {
                    icon.setBackground(null);
                }
            } else {
                // With no icon the view is GONE, so the title starts at the row padding.
                icon.setVisibility(View.GONE);
            }
            title.setText(item.getContent());
        }
    }
}
