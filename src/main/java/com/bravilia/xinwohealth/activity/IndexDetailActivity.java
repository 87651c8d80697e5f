/*
 * Shows the detail of one test indicator picked from a grid of all indicators passed in through
 * the launching Intent. The abnormal, attention and normal lists are joined in that order into
 * mlist, so a grid position alone tells the group: red for the first group, yellow for the second
 * and green for the rest. The starting pick (the testItem extra) and each later grid click set the
 * title color, status icon and value text. initViewText then fills the range, instructions and
 * device text by matching the title against a string array. A toggle expands or collapses the
 * instructions text.
 */
package com.bravilia.xinwohealth.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.adapter.IndexGvdapter;
import com.bravilia.xinwohealth.model.TestItemModel;
import com.bravilia.xinwohealth.view.MyGridView;

import java.util.ArrayList;

public class IndexDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.index_title_tv)
    private TextView tvTitle;
    @ViewInject(R.id.index_self_tv)
    private TextView tvSelf;
    @ViewInject(R.id.index_self_label_tv)
    private TextView tvLable;
    @ViewInject(R.id.index_weight_tv)
    private TextView tvWeight;
    @ViewInject(R.id.index_industction_tv)
    private TextView tvInstruct;
    @ViewInject(R.id.index_close_open_tv)
    private TextView tvTurn;

    @ViewInject(R.id.index_device_tv)
    private TextView tvDevice;

    @ViewInject(R.id.index_item_gv)
    private MyGridView mgridView;
    private IndexGvdapter madapter;
    /**
     * Whether the instructions text is currently expanded; it starts collapsed and flips on each
     * tap of the toggle.
     */
    private boolean isOpen = false;
    private Drawable drawOpen = null;
    private Drawable drawClose = null;
    private Drawable indexRed = null;
    private Drawable indexGreen = null;
    private Drawable indexYellow = null;

    /**
     * Concatenation of exceList, careList and normalList in that order; grid positions index into
     * it, and the group boundaries are exceList.size() and exceCareCount.
     */
    private ArrayList<TestItemModel> mlist = new ArrayList<>();
    private ArrayList<TestItemModel> normalList = new ArrayList<>();
    private ArrayList<TestItemModel> exceList = new ArrayList<>();
    private ArrayList<TestItemModel> careList = new ArrayList<>();
    private int testIndex = 0;
    /**
     * Size of the first two groups together; a position below it that is not below exceList.size()
     * belongs to the attention group.
     */
    private int exceCareCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_detail);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        tvTitle.setFocusable(true);
        tvTitle.setFocusableInTouchMode(true);
        tvTitle.requestFocus();

        // All three list extras must be supplied, since their sizes are read directly, and
        // testIndex must fall inside the combined list or mlist.get below throws.
        testIndex = getIntent().getIntExtra("testItem", 0);
        normalList = getIntent().getParcelableArrayListExtra("infoNormal");
        exceList = getIntent().getParcelableArrayListExtra("infoExce");
        careList = getIntent().getParcelableArrayListExtra("infoCare");

        // Order matters: the color choice below and in onItemClick relies on abnormal items first,
        // then attention items, then normal ones.
        mlist.addAll(exceList);
        mlist.addAll(careList);
        mlist.addAll(normalList);
        // The adapter gets the sizes of the first two groups, which mark where each group starts
        // in mlist.
        madapter = new IndexGvdapter(context, mlist, exceList.size(), careList.size());
        mgridView.setAdapter(madapter);
        mgridView.setOnItemClickListener(this);
        mgridView.setItemChecked(testIndex, true);


        // setCompoundDrawables shows nothing for a drawable whose bounds were never set, so each
        // icon gets bounds equal to its minimum size here.
        drawOpen = getResources().getDrawable(R.mipmap.index_up);
        drawOpen.setBounds(0, 0, drawOpen.getMinimumWidth(), drawOpen.getMinimumHeight());
        drawClose = getResources().getDrawable(R.mipmap.index_down);
        drawClose.setBounds(0, 0, drawClose.getMinimumWidth(), drawClose.getMinimumHeight());
        indexRed = getResources().getDrawable(R.mipmap.index_self_red);
        indexRed.setBounds(0, 0, indexRed.getMinimumWidth(), indexRed.getMinimumHeight());
        indexGreen = getResources().getDrawable(R.mipmap.index_self_green);
        indexGreen.setBounds(0, 0, indexGreen.getMinimumWidth(), indexGreen.getMinimumHeight());
        indexYellow = getResources().getDrawable(R.mipmap.index_self_yellow);
        indexYellow.setBounds(0, 0, indexYellow.getMinimumWidth(), indexYellow.getMinimumHeight());

        exceCareCount = exceList.size() + careList.size();
        //根据testIndex的大小，确定当前显示的是哪个指标
        if (exceList.size() > testIndex) {
            tvTitle.setTextColor(getResources().getColor(R.color.red_light));
            tvSelf.setTextColor(getResources().getColor(R.color.red_light));
            tvLable.setCompoundDrawables(indexRed, null, null, null);
            tvTitle.setText(mlist.get(testIndex).getName() + "\t指标偏高");
        } else if (testIndex < exceCareCount && testIndex >= exceList.size()) {
            tvTitle.setTextColor(getResources().getColor(R.color.yellow_light));
            tvSelf.setTextColor(getResources().getColor(R.color.yellow_light));
            tvLable.setCompoundDrawables(indexYellow, null, null, null);
            tvTitle.setText(mlist.get(testIndex).getName() + "\t指标需注意");
        } else {
            tvTitle.setTextColor(getResources().getColor(R.color.green_light));
            tvSelf.setTextColor(getResources().getColor(R.color.green_light));
            tvLable.setCompoundDrawables(indexGreen, null, null, null);
            tvTitle.setText(mlist.get(testIndex).getName() + "\t指标正常");
        }
        tvSelf.setText(mlist.get(testIndex).getIndex());

        // This must run after the title is set, because initViewText finds the indicator by
        // searching the title text.
        initViewText();
    }


    /**
     * Expands the instructions to at most 10 lines or collapses them to 2 and swaps the arrow
     * icon; isOpen is flipped afterwards so it records the new state.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.index_close_open_tv:
                if (!isOpen) {
                    tvInstruct.setMaxLines(10);
                    tvTurn.setCompoundDrawables(null, null, drawOpen, null);
                } else {
                    tvInstruct.setMaxLines(2);
                    tvTurn.setCompoundDrawables(null, null, drawClose, null);
                }
                isOpen = !isOpen;
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < exceList.size()) {
            tvTitle.setTextColor(getResources().getColor(R.color.red_light));
            tvSelf.setTextColor(getResources().getColor(R.color.red_light));
            tvLable.setCompoundDrawables(indexRed, null, null, null);
            tvTitle.setText(mlist.get(position).getName() + "\t指标偏高");
        } else if (position < exceCareCount && position >= exceList.size()) {
            tvTitle.setTextColor(getResources().getColor(R.color.yellow_light));
            tvSelf.setTextColor(getResources().getColor(R.color.yellow_light));
            tvLable.setCompoundDrawables(indexYellow, null, null, null);
            tvTitle.setText(mlist.get(position).getName() + "\t指标需注意");
        } else {
            tvTitle.setTextColor(getResources().getColor(R.color.green_light));
            tvSelf.setTextColor(getResources().getColor(R.color.green_light));
            tvLable.setCompoundDrawables(indexGreen, null, null, null);
            tvTitle.setText(mlist.get(position).getName() + "\t指标正常");
        }
        tvSelf.setText(mlist.get(position).getIndex());

        initViewText();
    }

    /**
     * Fills the range, instructions and device text from three string arrays indexed in parallel
     * with index_all.
     */
    private void initViewText() {
        String[] indexes = getResources().getStringArray(R.array.index_all);
        int x = -1;
        // There is no break, so if the title contains several entries the last match wins; matches
        // at 2 and 5 give x = 5.
        for (int i = 0; i < indexes.length; i++) {
            if (tvTitle.getText().toString().contains(indexes[i])) {
                x = i;
            }
        }
        // When no entry matches, x stays -1 and the three fields keep whatever text they already
        // had.
        if (x >= 0) {
            tvWeight.setText(getResources().getStringArray(R.array.index_range)[x]);
            tvInstruct.setText(getResources().getStringArray(R.array.index_indust_array)[x]);
            tvDevice.setText("\t\t" + getResources().getStringArray(R.array.index_device)[x]);
        }
    }
}
