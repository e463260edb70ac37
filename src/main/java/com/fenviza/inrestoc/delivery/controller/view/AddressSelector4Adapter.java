/*
 * A tap does not change the selection in memory. It clears iSet on every row of
 * deliveryaddress_table, sets iSet on the tapped row's vID, and then asks the cart fragment to
 * reload through getAddressDetails. The constructor and setItems both run checkToEnableOrder. That
 * method only ever enables the fragment's place-order UI when an address is marked; it never
 * disables it. The edit action hands the chosen Address to a new DeliveryAddressFragment.
 */
package com.fenviza.inrestoc.delivery.controller.view;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.deliveryaddress.data.Address;
import com.fenviza.inrestoc.fragments.DeliveryAddressFragment;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.MenuCartFragment;

import java.util.ArrayList;

/**
 * The saved delivery addresses in the cart. The marked one (iSet = 1) is the address the order
 * goes to; tapping another marks it in deliveryaddress_table and reloads the list. Edit opens the
 * address screen with that address.
 */
public class AddressSelector4Adapter extends RecyclerView.Adapter<AddressSelector4Adapter.AddressViewHolder> {

    private ArrayList<Address> mAddressList;
    private MenuCartFragment mFragment;

    public AddressSelector4Adapter(ArrayList<Address> addressList, MenuCartFragment fragment) {
        mAddressList = addressList;
        mFragment = fragment;
        // Checks the first list so an address already marked in the database makes the order
        // button active.
        checkToEnableOrder();
    }

    public void setItems(ArrayList<Address> addressList) {
        mAddressList = addressList;
        // Re-checks after a reload, since a new list may now contain a marked address.
        checkToEnableOrder();
    }

    /**
     * True when an address is marked; the place-order button is then shown as active.
     */
    public boolean checkToEnableOrder() {
        // When nothing is marked the UI is left as it is and only false is returned.
        if (getSelectedAddr() != null) {
            mFragment.enablePlaceOrderUI();
            return true;
        }
        return false;
    }

    public Address getSelectedAddr() {
        if (mAddressList == null) {
            return null;
        }
        // If several rows carry iSet 1, the first in list order is taken.
        for (Address address : mAddressList) {
            if (address.getSelected() == 1) {
                return address;
            }
        }
        return null;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.address_selector_item, parent, false);
        return new AddressViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        final Address address = mAddressList.get(position);

        holder.name.setText(address.getName());

        // Appends landmark and city after ", " and the pincode after " - ", skipping any part that
        // is empty.
        StringBuilder details = new StringBuilder(address.getAddress());
        if (!TextUtils.isEmpty(address.getLandmark())) {
            details.append(", ").append(address.getLandmark());
        }
        if (!TextUtils.isEmpty(address.getCity())) {
            details.append(", ").append(address.getCity());
        }
        if (!TextUtils.isEmpty(address.getPincode())) {
            details.append(" - ").append(address.getPincode());
        }
        holder.details.setText(details.toString());

        if (address.getSelected() == 1) {
            holder.selected.setImageResource(R.drawable.radio_selected);
        } else {
            holder.selected.setImageResource(R.drawable.radio_unselect);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the address that is already marked does nothing, which avoids a database
                // write and a reload.
                if (address.getSelected() != 1) {
                    selectAddress(address);
                }
            }
        });

        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeScreenActivity) mFragment.getActivity()).navigateFragments(9001);
                // The address reaches the edit screen as a serializable argument under the key
                // "address"; the screen replaces content_frame under the tag
                // DELIVERY_ADDRESS_FRAGMENT.
                DeliveryAddressFragment fr = DeliveryAddressFragment.newInstance();
                Bundle data = new Bundle();
                data.putSerializable("address", address);
                fr.setArguments(data);
                mFragment.getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.content_frame, fr, "DELIVERY_ADDRESS_FRAGMENT").commit();
            }
        });
    }

    private void selectAddress(final Address address) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ContentValues values = new ContentValues();
                // Clearing every row first (a null where clause) leaves at most the tapped row
                // marked.
                values.put("iSet", 0);
                DatabaseWrapper.getInstance(mFragment.getActivity()).update("deliveryaddress_table", values, null, null);

                // Reuses the same ContentValues, with iSet now overwritten to 1, for just the row
                // whose vID matches.
                values.put("iSet", 1);
                DatabaseWrapper.getInstance(mFragment.getActivity()).update("deliveryaddress_table", values, "vID = ?", new String[]{address.getId()});
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The task can finish after the fragment has left its activity; the reload is
                // skipped in that case.
                if (mFragment.getActivity() != null) {
                    mFragment.getAddressDetails();
                }
            }
        }.execute();
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list.
        return mAddressList == null ? 0 : mAddressList.size();
    }

    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        ImageView selected;
        TextView name;
        TextView details;
        TextView edit;

        AddressViewHolder(View itemView) {
            super(itemView);
            selected = (ImageView) itemView.findViewById(R.id.address_selected);
            name = (TextView) itemView.findViewById(R.id.address_name);
            details = (TextView) itemView.findViewById(R.id.address_details);
            edit = (TextView) itemView.findViewById(R.id.edit_address);
        }
    }
}
