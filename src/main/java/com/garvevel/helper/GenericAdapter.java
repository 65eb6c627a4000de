/*
 * Base RecyclerView adapter that inflates item_simple for every row and leaves the filling of each
 * row to a subclass's bindItem, usually through SimpleViewHolder.setItem. The click listener is
 * copied into each holder when that holder is created, so it must be set before rows are first
 * built; holders made earlier keep the old listener. A null list counts as zero rows.
 */
package com.garvevel.helper;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.summitech.avdeo.R;

import java.util.ArrayList;

public abstract class GenericAdapter<T> extends RecyclerView.Adapter {
    private ArrayList<T> items = null;
    private LayoutInflater inflater = null;
    private OnItemClickListener listener;

    public GenericAdapter(ArrayList<T> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSimpleViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only produces holders from
        // createSimpleViewHolder.
        bindSimpleViewHolder((SimpleViewHolder) holder, position);
    }

    public SimpleViewHolder createSimpleViewHolder(ViewGroup parent, int viewType) {
        // Built once from the first parent's context and reused for later rows.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(R.layout.item_simple, parent, false);
        SimpleViewHolder vh = new SimpleViewHolder(view);
        vh.listener = listener;
        return vh;
    }

    public void bindSimpleViewHolder(SimpleViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public abstract void bindItem(SimpleViewHolder holder, int position);

    public static class SimpleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textView;
        private ImageView imageView;
        private OnItemClickListener listener;

        /**
         * Private, so only the enclosing adapter can build holders.
         */
        private SimpleViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            imageView = itemView.findViewById(R.id.imageView);
            itemView.setOnClickListener(this);
        }

        public void setItem(String item, boolean selected) {
            textView.setText(item);
            if (selected) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, not GONE, keeps the icon's space so the text stays aligned across
                // rows.
                imageView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed; it is passed on unchecked.
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
