/*
 * RecyclerView holder that looks up its title TextView once, at construction, so setTitle only has
 * to set the text.
 */
package app.footer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jeremyliao.liveeventbus.R;

public class TitleViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;

    public TitleViewHolder(View view) {
        super(view);

        titleView = view.findViewById(R.id.title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

}
