/*
 * Shows each itemClass entry as one row of R.layout.item_list containing its title, reusing
 * recycled row views when the list supplies them.
 */
package com.ixnovia.alpaqraaarpaa;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class customAdapter extends ArrayAdapter{
    public customAdapter(@NonNull Context context,ArrayList<itemClass> it) {
        // Passes 0 as the layout resource because getView inflates the rows itself.
        super(context, 0, it);
    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        itemClass currentItem=(itemClass) getItem(position);
        // A new row is inflated only when no recycled view is given.
        if(convertView==null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list, parent, false);
        }
        TextView txTitle = convertView.findViewById(R.id.txTitle);
        txTitle.setText(currentItem.getTitle());
        return convertView;
    }
}
