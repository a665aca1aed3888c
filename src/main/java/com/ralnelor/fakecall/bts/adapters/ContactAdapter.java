/*
 * Binds each Contact of the list to one item_contact row by filling its name and number texts and
 * loading its picture from the contact's image path parsed as a URI.
 */
package com.ralnelor.fakecall.bts.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelor.fakecall.bts.R;
import com.ralnelor.fakecall.bts.extratools.Contact;

import java.util.ArrayList;

/**
 * One row per saved contact: its picture, name and number.
 */
public class ContactAdapter extends ArrayAdapter<Contact> {

    public ContactAdapter(Context context, ArrayList<Contact> contacts) {
        super(context, R.layout.item_contact, contacts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ListView passes back a row that has scrolled off when it has one, so only the first
        // rows are inflated. With attachToRoot false the ListView adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_contact, parent, false);
        }
        // getItem reads the list given to the constructor, so contacts added to that list show
        // once the adapter is notified.
        Contact contact = getItem(position);
        ((TextView) convertView.findViewById(R.id.txt_name)).setText(contact.getName());
        ((TextView) convertView.findViewById(R.id.txt_number)).setText(contact.getNumber());
        ((ImageView) convertView.findViewById(R.id.image_contact)).setImageURI(Uri.parse(contact.getImagePath()));
        return convertView;
    }
}
