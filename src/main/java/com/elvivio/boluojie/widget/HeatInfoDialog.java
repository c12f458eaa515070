/*
 * Renders a full-screen heat ranking from three HeatInfo entries. The first fills the top row, the
 * second fills the centre block with its rank, heat and a list of rate rows, and the third fills
 * the bottom row. setHeatData is the only method that changes the views. It can be called
 * repeatedly and reuses the existing rate rows when their count matches. In the top and bottom
 * entries, a number of -1 hides the whole row and -2 hides only its text.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.HeatInfo;
import com.elvivio.boluojie.entity.HeatRateInfo;
import com.elvivio.boluojie.utils.DensityUtils;

import java.util.ArrayList;

/**
 * 热力信息页面
 */
public class HeatInfoDialog extends Dialog implements View.OnClickListener {
    private LinearLayout bottomLayout;
    private LinearLayout topLayout;
    private LinearLayout heatLayout;
    private LinearLayout rateLayout;
    private TextView topText;
    private TextView topHeat;
    private TextView bottomText;
    private TextView bottomHeat;
    private TextView heatRank;
    private TextView heatText;
    private Context context;

    public HeatInfoDialog(Context context) {
        super(context, R.style.FullScreenDialog);
        setContentView(R.layout.dialog_heat_info);
        this.context = context;
        initViews();
        initListeners();
        initData();
    }

    public void initViews() {
        bottomLayout = (LinearLayout) findViewById(R.id.linear_bottom);
        topLayout = (LinearLayout) findViewById(R.id.linear_top);
        heatLayout = (LinearLayout) findViewById(R.id.linear_heat);
        rateLayout = (LinearLayout) findViewById(R.id.linear_rate);
        topText = (TextView) findViewById(R.id.tv_topText);
        topHeat = (TextView) findViewById(R.id.tv_topHeat);
        bottomText = (TextView) findViewById(R.id.tv_bottomText);
        bottomHeat = (TextView) findViewById(R.id.tv_bottomHeat);
        heatRank = (TextView) findViewById(R.id.tv_heat_rank);
        heatText = (TextView) findViewById(R.id.tv_heat);
    }

    public void initListeners() {
    }

    public void initData() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Lists with fewer than three entries are ignored and leave the views as they were. Otherwise
     * index 0 is the top row, 1 the centre and 2 the bottom.
     */
    public void setHeatData(ArrayList<HeatInfo> heatInfoList) {
        if (heatInfoList == null || heatInfoList.size() < 3) {
            return;
        }
        HeatInfo topInfo = heatInfoList.get(0);
        HeatInfo centerInfo = heatInfoList.get(1);
        HeatInfo bottomInfo = heatInfoList.get(2);
        // Example: a top number of -1 hides topLayout. A top number of -2 keeps topLayout shown
        // but hides topText, while topHeat still gets its value. Any other number shows both.
        if (topInfo.getNumber() == -1) {
            topLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
        }
        if (bottomInfo.getNumber() == -1) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        if (topInfo.getNumber() == -2) {
            topText.setVisibility(View.GONE);
        } else {
            topText.setVisibility(View.VISIBLE);
        }
        if (bottomInfo.getNumber() == -2) {
            bottomText.setVisibility(View.GONE);
        } else {
            bottomText.setVisibility(View.VISIBLE);
        }
        // Rate rows are rebuilt only when the number of children differs from the number of rates.
        // With the same count, each existing child is cast to HeatRateLayout and refreshed in
        // place, so the centre entry's rate list must not be null. Example: 4 rows and 4 rates
        // reuse the rows; 4 rows and 5 rates clear the layout and add 5 new rows.
        if (rateLayout.getChildCount() != centerInfo.getRates().size()) {
            rateLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each new row is centred horizontally, with a top margin of 14 passed through
            // DensityUtils.dpToPx.
            params.setMargins(0, DensityUtils.dpToPx(context, 14), 0, 0);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            for (int i = 0; i < centerInfo.getRates().size(); i++) {
                HeatRateInfo info = centerInfo.getRates().get(i);
                HeatRateLayout heatRateLayout = new HeatRateLayout(context);
                heatRateLayout.setData(info, i);
                rateLayout.addView(heatRateLayout, params);
            }
        } else {
            for (int i = 0; i < rateLayout.getChildCount(); i++) {
                HeatRateLayout heatRateLayout = (HeatRateLayout) rateLayout.getChildAt(i);
                heatRateLayout.setData(centerInfo.getRates().get(i), i);
            }
        }
        topHeat.setText(heatInfoList.get(0).getHeats());
        bottomHeat.setText(heatInfoList.get(2).getHeats());
        heatText.setText(centerInfo.getHeats());
        // The rank shows the centre entry's number as text. Unlike the top and bottom numbers, it
        // controls no visibility.
        heatRank.setText(centerInfo.getNumber() + "");
    }


}
