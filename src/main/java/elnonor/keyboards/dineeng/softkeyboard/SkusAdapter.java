/*
 * Binds purchase options to list rows. updateData replaces the row data and the matching
 * SkuDetails list and redraws. onBindViewHolder fills each row and picks an icon by SKU id and the
 * black flag. A row button click passes that position's SkuDetails to initiatePurchaseFlow on the
 * object from the provider's getDebug.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Declares how to put the data from {@link SkuRowData} objects into the rows of a RecyclerView.
 */
public class SkusAdapter extends RecyclerView.Adapter<RowViewHolder>
        implements RowViewHolder.OnButtonClickListener {
    static final String TAG = "keyboard";

    /**
     * Row data and billing details are read by the same position, so the lists must share one
     * order, and the details list must be at least as long as the row list.
     */
    private List<SkuRowData> mListData;
    private List<SkuDetails> mListDetails;

    /**
     * Chooses between the two icon sets; rows already on screen change only after a rebind, such
     * as through updateData.
     */
    public boolean black = false;
    private DebugP mBillingProvider;

    public SkusAdapter(DebugP provider) {
        mBillingProvider = provider;
    }

    /**
     * Updates the data in this adapter and refreshes the RecyclerView.
     */
    void updateData(List<SkuRowData> data, List<SkuDetails> details) {
        mListData = data;
        mListDetails = details;
        notifyDataSetChanged();
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sku_details_row, parent, false);

        return new RowViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        SkuRowData data = getData(position);

        if (data != null) {
            holder.title.setText(data.getTitle());
            holder.description.setText(data.getDescription());
            holder.price.setText(data.getPrice());
            holder.button.setEnabled(true);
        }

        // An SKU id not listed here leaves the icon unchanged, which on a recycled holder is the
        // icon of the row it showed before.
        switch (data.getSku()) {

            case "elnonor.keyboards.dineeng.1month":

                if (black) {
                    holder.skuIcon.setImageResource(R.drawable.one_mo);
                } else {
                    holder.skuIcon.setImageResource(R.drawable.one_mo_d);
                }

                break;

            case "elnonor.keyboards.dineeng.3month":

                if (black) {
                    holder.skuIcon.setImageResource(R.drawable.three_mo);
                } else {
                    holder.skuIcon.setImageResource(R.drawable.three_mo_d);
                }

                break;

            case "elnonor.keyboards.dineeng.6month":

                if (black) {
                    holder.skuIcon.setImageResource(R.drawable.six_mo);
                } else {
                    holder.skuIcon.setImageResource(R.drawable.six_mo_d);
                }

                break;

            case "elnonor.keyboards.dineeng.12month":

                if (black) {
                    holder.skuIcon.setImageResource(R.drawable.twelve_mo);
                } else {
                    holder.skuIcon.setImageResource(R.drawable.twelve_mo_d);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the row data, so no rows show before the first updateData.
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public void onButtonClicked(int position) {
        SkuDetails details = getDetails(position);
        // getDetails yields null when no details list has been set.
        mBillingProvider.getDebug().initiatePurchaseFlow(details);
    }

    private SkuRowData getData(int position) {
        return mListData == null ? null : mListData.get(position);
    }

    private SkuDetails getDetails(int position) {
        return mListDetails == null ? null : mListDetails.get(position);
    }
}
