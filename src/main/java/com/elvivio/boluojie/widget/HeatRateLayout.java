/*
 * Shows one row of a heat breakdown: a label, a display text and a rounded progress bar. The bar's
 * width is the screen width minus 120dp, and its colours depend on the row's position. Only the
 * single-argument constructor exists, so the row is built in code and then filled with setData.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.HeatRateInfo;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.util.Prefs;

public class HeatRateLayout extends LinearLayout {

    private TextView rateText;
    private TextView labelText;
    private RoundCornerProgressBar progressBar;
    /**
     * Five colour pairs indexed by position; each background is the same hue with alpha 7f, about
     * half opacity.
     */
    private String[] colors = new String[]{"#ffdc27", "#ffa800", "#59d0fb", "#64ede2", "#cbd8f7"};
    private String[] backgroundColors = new String[]{"#7fffdc27", "#7fffa800", "#7f59d0fb", "#7f64ede2", "#7fcbd8f7"};

    private int screenWidth;
    private Context context;

    public HeatRateLayout(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_heat_rate, this);
        findViews();
        reserved();
        adjustWidth();
    }

    public void findViews(){
        rateText = (TextView)findViewById(R.id.tv_rate);
        labelText = (TextView)findViewById(R.id.tv_text);
        progressBar = (RoundCornerProgressBar)findViewById(R.id.progress_bar);

    }

    public void reserved(){
    }

    public void adjustWidth(){
        screenWidth = Prefs.getInt("display_width", 0);
        ViewGroup.LayoutParams params = progressBar.getLayoutParams();
        // Subtracting 120dp leaves room for the label and rate text beside the bar on a full-width
        // row.
        params.width = screenWidth - DensityUtils.dpToPx(context, 120);
        progressBar.setLayoutParams(params);
    }

    public void setData(HeatRateInfo heatRateInfo, int position){
        labelText.setText(heatRateInfo.getText());
        rateText.setText(heatRateInfo.getDisplay());
        progressBar.setProgress(heatRateInfo.getRate());
        // Positions 5 and above fall back to the first colour rather than cycling; for example,
        // position 7 uses index 0.
        if(position >= 5) position = 0;
        progressBar.setProgressColor(Color.parseColor(colors[position]));
        progressBar.setProgressBackgroundColor(Color.parseColor(backgroundColors[position]));
    }

}
