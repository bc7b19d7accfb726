package com.evvivio.android.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvivio.android.R;
import com.evvivio.android.classes.CreditItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * {@link RecyclerView.Adapter} credit list.
 */

public class CreditListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    List<CreditItem> creditItems;
    Context context;
    CreditViewHolder vh;


    public CreditListRecyclerAdapter(Context context, List<CreditItem> creditItems) {
        this.creditItems = creditItems;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View view = LayoutInflater.from(context).inflate(R.layout.recycler_credit_items, parent, false);
        vh = new CreditViewHolder(
                view,
                new CreditViewHolder.IMyViewHolderClicks() {
                    @Override
                    public void onCredit(View caller, int position) {

                            creditItems.get(position).isSelected = !creditItems.get(position).isSelected;

                                // only one item can be selected at a time
                                for (int i = 0 ; i < creditItems.size() ; i++){
                                    if (i != position)
                                        creditItems.get(i).isSelected = false;
                                }

                                if (creditItems.get(position).isSelected)
                                    CreditListRecyclerAdapter.this.notifyDataSetChanged(true);
                                else
                                    CreditListRecyclerAdapter.this.notifyDataSetChanged(false);

                    }
                });


        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CreditViewHolder) {
            CreditViewHolder item = (CreditViewHolder) holder;

            item.creditNameTextView.setText(creditItems.get(position).title);

            if (creditItems.get(position).description != null && creditItems.get(position).description.length() > 0) {
                item.creditDescriptionTextView.setVisibility(View.VISIBLE);
                item.creditDescriptionTextView.setText(creditItems.get(position).description);
            } else
                item.creditDescriptionTextView.setVisibility(View.GONE);


            if (creditItems.get(position).isSelected) {
                item.radioButton.setChecked(true);
                item.creditNameTextView.setTextColor(ContextCompat.getColor(context , R.color.register_item));
                item.creditDescriptionTextView.setTextColor(ContextCompat.getColor(context , R.color.register_item));
            } else {
                item.radioButton.setChecked(false);
                item.creditNameTextView.setTextColor(ContextCompat.getColor(context , R.color.credit_description));
                item.creditDescriptionTextView.setTextColor(ContextCompat.getColor(context , R.color.gray));
            }

        }


    }

    @Override
    public int getItemCount() {

        return creditItems == null ? 0 : creditItems.size();
    }

    /**
     * Refreshes the list and posts a {@link Selected} event on the default {@link EventBus}.
     */
    public void notifyDataSetChanged(boolean isSelected) {
        super.notifyDataSetChanged();
        Selected selected = new Selected(isSelected);
        EventBus.getDefault().post(selected);
    }

    public class Selected {

        public boolean isSelected = false;

        public Selected(boolean isSelected){
            this.isSelected = isSelected;
        }

    }


        public static class CreditViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout creditItemLinearLayout;
        TextView creditNameTextView;
        TextView creditDescriptionTextView;
        RadioButton radioButton;

        CreditViewHolder.IMyViewHolderClicks listener;

        public CreditViewHolder(View itemView, CreditListRecyclerAdapter.CreditViewHolder.IMyViewHolderClicks listener) {
            super(itemView);
            this.listener = listener;
            creditItemLinearLayout  = itemView.findViewById(R.id.credit_item_ll);
            creditNameTextView = itemView.findViewById(R.id.credit_title_tv);
            creditDescriptionTextView = itemView.findViewById(R.id.credit_description_tv);
            radioButton = itemView.findViewById(R.id.radio_btn);

            creditItemLinearLayout.setOnClickListener(this);
            creditNameTextView.setOnClickListener(this);
            radioButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (getAdapterPosition() >= 0) {
                listener.onCredit(view, getAdapterPosition());
            }
        }

        public static interface IMyViewHolderClicks {
            public void onCredit(View caller, int position);
        }
    }
    }
