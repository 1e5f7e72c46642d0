package com.miverio.stylishmanphotosuit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * The home grid of suits: each item is a suit drawable id, with the lock overlay shown while
 * AppState.lockStates holds true at its position.
 */
public class SuitAdapter extends RecyclerView.Adapter<SuitAdapter.SuitViewHolder> {
    private Context context;
    private List<Object> items;
    private int screenHeight;
    private int screenWidth;

    public SuitAdapter(Context context, List<Object> items, int screenHeight, int screenWidth) {
        this.context = context;
        this.items = items;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SuitViewHolder holder, int position) {
        // Two columns: each card is a little under half the screen wide and a third as tall.
        holder.image.getLayoutParams().width = screenWidth / 2 - 20;
        holder.image.getLayoutParams().height = screenHeight / 3;
        holder.image.setImageResource((Integer) items.get(position));
        holder.lockLayout.setVisibility(AppState.lockStates.get(position) ? View.VISIBLE : View.GONE);
    }

    @Override
    public SuitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_suits_img, parent, false);
        return new SuitViewHolder(view);
    }

    class SuitViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        RelativeLayout lockLayout;

        SuitViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.ivPic);
            lockLayout = (RelativeLayout) view.findViewById(R.id.whitespace_rel);
        }
    }
}
