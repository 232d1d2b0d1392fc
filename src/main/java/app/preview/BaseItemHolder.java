/*
 * Base RecyclerView holder that keeps its adapter in a package-visible field; PhotoPagerAdapter
 * sets it before each bind.
 */
package app.preview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseItemHolder extends RecyclerView.ViewHolder {
  RecyclerView.Adapter adapter;

  public BaseItemHolder(View view) {
    super(view);
  }

  public void setAdapter(RecyclerView.Adapter adapter) {
    this.adapter = adapter;
  }
}
