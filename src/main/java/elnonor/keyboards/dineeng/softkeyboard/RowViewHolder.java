/*
 * Looks up a purchase row's views once and exposes them as fields for the binding code; a click on
 * the row's button reports the row to the listener.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of one row of the purchase list; its button reports the row's position.
 */
public class RowViewHolder extends RecyclerView.ViewHolder {
    public final TextView title, description, price;
    public final Button button;
    public final ImageView skuIcon;

    public interface OnButtonClickListener {
        void onButtonClicked(int position);
    }

    public RowViewHolder(View itemView, final OnButtonClickListener clickListener) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        description = itemView.findViewById(R.id.description);
        price = itemView.findViewById(R.id.price);
        skuIcon = itemView.findViewById(R.id.sku_icon);
        button = itemView.findViewById(R.id.state_button);
        // The position is read at click time, so a holder reused for another row reports the new
        // row; it is RecyclerView.NO_POSITION (-1) while the holder is unbound.
        button.setOnClickListener(v -> clickListener.onButtonClicked(getBindingAdapterPosition()));
    }
}
