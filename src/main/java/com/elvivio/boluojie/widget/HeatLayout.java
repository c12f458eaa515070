/*
 * Shows the heat value and rank in a compact bar, and toggles a HeatInfoDialog anchored to the top
 * when the bar is tapped. Each constructor inflates the layout, finds the two text views,
 * registers the layout as its own click listener and builds the dialog once. setData fills the bar
 * from one entry of the list and passes the whole list to the dialog.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.HeatInfo;
import com.elvivio.boluojie.util.Prefs;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HeatLayout extends RelativeLayout implements View.OnClickListener{

    private TextView heatText;
    private TextView rankText;
    private HeatInfoDialog heatDialog;

    private Context context;

    public HeatLayout(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_heat, this);
        findViews();
        bindClick();
        initDialog();
    }

    public HeatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_heat, this);
        findViews();
        bindClick();
        initDialog();
    }

    public HeatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_heat, this);
        findViews();
        bindClick();
        initDialog();
    }

    private void findViews(){
        heatText = (TextView)findViewById(R.id.tv_heat);
        rankText = (TextView)findViewById(R.id.tv_heat_rank);
    }

    private void bindClick(){
        this.setOnClickListener(this);
    }

    /**
     * The dialog window sits at the top, spans the stored display width and adds no dim, so
     * content behind it stays fully visible.
     */
    private void initDialog(){
        heatDialog = new HeatInfoDialog(context);
        Window window = heatDialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(R.style.dialogLivePlayerAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = Prefs.getInt("display_width", 0);
        lp.dimAmount = 0.0f;
        window.setAttributes(lp);
    }

    public void setData(ArrayList<HeatInfo> data){
        // Lists with fewer than three entries are ignored and the previous text stays; the entry
        // at index 1 supplies both the rank and the heat shown in the bar.
        if(data != null && data.size() >= 3) {
            rankText.setText("热 " + data.get(1).getNumber());
            heatText.setText(data.get(1).getHeats());
            heatDialog.setHeatData(data);
        }
    }

    @Override
    public void onClick(View view) {
        // Only clicks on the layout itself are handled, since it is the only view registered with
        // this listener.
        if(view == HeatLayout.this){
            MobclickAgent.onEvent(context, "live_player_module", "热力值");
            // Tapping toggles the dialog: a tap while it is showing closes it, otherwise it opens.
            if(heatDialog.isShowing()) {
                heatDialog.dismiss();
            }
            else heatDialog.show();
        }
    }

    public void hide(){
        this.setVisibility(GONE);
    }
}
