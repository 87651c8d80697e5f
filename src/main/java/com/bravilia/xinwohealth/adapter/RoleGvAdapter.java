/*
 * Builds a grid of multiple-choice cells from strings. While the gender is "男", the first three
 * cells are made uncheckable and disabled.
 */
package com.bravilia.xinwohealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bravilia.xinwohealth.view.MultiChoiceView;

import java.util.ArrayList;

/**
 * 功能描述：多选按钮gridview适配器，男性时前三项不可选<br>
 */
public class RoleGvAdapter extends MyBaseAdapter {

    private ArrayList<String> mlist = new ArrayList<>();
    private String gender = "";

    public RoleGvAdapter(Context context, ArrayList<String> list, String gender) {
        super(context, list);
        this.mlist = list;
        this.gender = gender;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MultiChoiceView sv = new MultiChoiceView(context);
        sv.setTitle(mlist.get(position));

        // setCheckable here and isEnabled below both exclude positions 0 to 2, so those cells
        // neither toggle nor respond as enabled items.
        if (gender.equals("男")) {
            switch (position) {
                case 0:
                case 1:
                case 2:
                    sv.setCheckable(false);
                    break;

                default:
                    break;
            }
        }

        return sv;
    }

    @Override
    public boolean isEnabled(int position) {
        return !(gender.equals("男") && position < 3);
    }

    /**
     * notifyDataSetChanged rebuilds the cells so the new gender's rule takes effect at once.
     */
    public void updateGender(String gender) {
        this.gender = gender;
        notifyDataSetChanged();
    }

}
