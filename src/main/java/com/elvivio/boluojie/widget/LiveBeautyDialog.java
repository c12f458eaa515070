/*
 * Beauty panel with four selectable presets and four sliders, where effectMatrix keeps one row of
 * slider values per preset. After the views and listeners are set up, loadPreferences reads the
 * saved matrix and preset from Prefs and selects the preset, which pushes its row into the
 * sliders. Each slider change is written back into the selected row and reduced to a coarse level
 * for the BeautyListener, which hears only level changes. savePreferences writes both back.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.utils.StringUtils;

public class LiveBeautyDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

	private final int effectCount = 4, seekBarCount = 4;
	private LinearLayout[] effectLayouts; // 效果选项的布局
	private CircleImageView[] effectImages; // 效果描述的圆形图片
	private TextView[] effectLabels; // 效果描述的文字
	private SeekBar[] seekBars;

	private TextView value1Text, value2Text, value3Text, value4Text;

	private Context context;
	/**
	 * Holds all sixteen matrix values as one space-separated string, row by row.
	 */
	private final String valuesKey = "preference_effect_values";
	private final String positionKey = "preference_effect_position";
	private int[] values; // 四个SeekBar的当前值
	/**
	 * Starts at zero on each loadPreferences, so a slider whose first level rounds to 0 sends no
	 * level callback.
	 */
	private int[] lastLevels; // 四个SeekBar上一次回调的等级值
	private int[][] effectMatrix;// 每个效果下的四个SeekBar值 四个效果每个4个
	private int selectedEffect; // 当前选中的效果
	private BeautyListener listener;

	/**
	 * initViews and initListeners must run before loadPreferences, because its selectEffect call
	 * reads the views and moves the sliders into onProgressChanged.
	 */
	public LiveBeautyDialog(Context context) {
		super(context, R.style.transparent_dialog);
		setContentView(R.layout.dialog_live_beauty);
		this.context = context;
		initViews();
		initListeners();
		loadPreferences();
	}

	private void initViews() {
		effectLayouts = new LinearLayout[effectCount];
		effectLayouts[0] = (LinearLayout) findViewById(R.id.ll_effect1);
		effectLayouts[1] = (LinearLayout) findViewById(R.id.ll_effect2);
		effectLayouts[2] = (LinearLayout) findViewById(R.id.ll_effect3);
		effectLayouts[3] = (LinearLayout) findViewById(R.id.ll_effect4);

		effectImages = new CircleImageView[effectCount];
		effectImages[0] = (CircleImageView) findViewById(R.id.iv_effect1);
		effectImages[1] = (CircleImageView) findViewById(R.id.iv_effect2);
		effectImages[2] = (CircleImageView) findViewById(R.id.iv_effect3);
		effectImages[3] = (CircleImageView) findViewById(R.id.iv_effect4);

		effectLabels = new TextView[effectCount];
		effectLabels[0] = (TextView) findViewById(R.id.tv_effect1);
		effectLabels[1] = (TextView) findViewById(R.id.tv_effect2);
		effectLabels[2] = (TextView) findViewById(R.id.tv_effect3);
		effectLabels[3] = (TextView) findViewById(R.id.tv_effect4);

		seekBars = new SeekBar[seekBarCount];
		seekBars[0] = (SeekBar) findViewById(R.id.live_beauty_seekbar1);
		seekBars[1] = (SeekBar) findViewById(R.id.live_beauty_seekbar2);
		seekBars[2] = (SeekBar) findViewById(R.id.live_beauty_seekbar3);
		seekBars[3] = (SeekBar) findViewById(R.id.live_beauty_seekbar4);

		value1Text = (TextView) findViewById(R.id.tv_value1);
		value2Text = (TextView) findViewById(R.id.tv_value2);
		value3Text = (TextView) findViewById(R.id.tv_value3);
		value4Text = (TextView) findViewById(R.id.tv_value4);
	}

	private void initListeners() {
		for (int i = 0; i < effectCount; i++) {
			final int position = i;
			effectLayouts[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectEffect(position);
				}
			});
		}

		for (int i = 0; i < seekBarCount; i++) {
			seekBars[i].setOnSeekBarChangeListener(this);
		}
	}

	public void setListener(BeautyListener l) {
		listener = l;
	}
	public interface BeautyListener {

		public abstract void onAllZero();

		public abstract void onEffect1Changed(int level);

		public abstract void onEffect2Changed(int value);

		public abstract void onEffect4Changed(int value);

		public abstract void onEffect3Changed(int value);
	}

	/**
	 * values is filled from the row at selectedEffect as it stands on entry, before the saved
	 * preset is selected; on the constructor's call that is row 0, since the field starts at 0.
	 */
	public void loadPreferences() {
		lastLevels = new int[seekBarCount];
		effectMatrix = parseMatrix(Prefs.getString(valuesKey,
				"0 0 0 0" + " " + "61 39 28 30" + " " + "18 38 35 36" + " " + "80 46 28 20"));

		values = new int[seekBarCount];
		for (int i = 0; i < seekBarCount; i++)
			values[i] = effectMatrix[selectedEffect][i];
		value1Text.setText("" + values[0]);
		value2Text.setText("" + values[1]);
		value3Text.setText("" + values[2]);
		value4Text.setText("" + values[3]);
		// Falls back to preset 1 when nothing is saved; the saved position is used directly as an
		// index, so it must be 0 to 3.
		selectEffect(Prefs.getInt(positionKey, 1));
	}

	/**
	 * 美颜面板的效果点击
	 * 
	 * @param position
	 *            被点击的效果所对应的位置
	 */
	private void selectEffect(int position) {
		selectedEffect = position;
		// Only the chosen preset gets the yellow 1dp border and a bold yellow label; the rest get
		// transparent, zero-width borders and dim white labels.
		for (int i = 0; i < effectCount; i++) {
			if (position == i) {
				effectImages[i].setBorderColor(context.getResources().getColor(R.color.text_color_yellow));
				effectImages[i].setBorderWidth(DensityUtils.dpToPx(context, 1));
				effectLabels[i].setTextColor(context.getResources().getColor(R.color.text_color_yellow));
				effectLabels[i].getPaint().setFakeBoldText(true);
			} else {
				effectImages[i].setBorderColor(context.getResources().getColor(R.color.transparent));
				effectImages[i].setBorderWidth(DensityUtils.dpToPx(context, 0));
				effectLabels[i].setTextColor(context.getResources().getColor(R.color.white_7F));
				effectLabels[i].getPaint().setFakeBoldText(false);
			}
		}

		// Each slider whose progress actually changes calls onProgressChanged, which writes into
		// the new row because selectedEffect is already set, and refreshes values and labels.
		for (int j = 0; j < seekBarCount; j++) {
			seekBars[j].setProgress(effectMatrix[position][j]);
		}
	}

	/**
	 * Every number is followed by a space, leaving a trailing one that split(" ") in parseMatrix
	 * drops, so the output round-trips.
	 */
	private String serializeMatrix(int[][] matrix) {
		StringBuffer strBuffer = new StringBuffer();
		for (int[] value1 : matrix) {
			for (int value:value1) {
				strBuffer.append(value + " ");
			}
		}
		return strBuffer.toString();
	}

	/**
	 * 二维数据数组
	 * 
	 * @return array
	 */
	private int[][] parseMatrix(String string) {
		if (StringUtils.isBlank(string)) {
			return new int[effectCount][seekBarCount];
		} else {
			String[] numbers = string.split(" ");

			int index = 0;
			final int[][] result = new int[effectCount][seekBarCount];
			// Fills row by row; fewer than sixteen numbers leave the remaining cells 0, and extra
			// numbers are ignored.
			for (int i = 0; i < effectCount; i++) {
				for (int j = 0; j < seekBarCount; j++) {
					if (index < numbers.length) {
						result[i][j] = StringUtils.toInt(numbers[index]);
						index++;
					}
				}
			}
			return result;
		}
	}

	/**
	 * Nothing in this class calls it, so edits persist only when the owner does.
	 */
	public void savePreferences() {
		Prefs.putString(valuesKey, serializeMatrix(effectMatrix));
		Prefs.putInt(positionKey, selectedEffect);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser判断是用户改变的滑块的值
		for (int i = 0; i < seekBarCount; i++) {
			// Sliders are matched by view id, so the four ids must differ.
			if (seekBar.getId() == seekBars[i].getId()) {
				values[i] = progress;
				// Every move, whether by the user or by selectEffect, edits the selected preset's
				// stored row.
				effectMatrix[selectedEffect][i] = progress;

				value1Text.setText("" + values[0]);
				value2Text.setText("" + values[1]);
				value3Text.setText("" + values[2]);
				value4Text.setText("" + values[3]);

				if (listener != null) {
					// All four at zero sends only onAllZero and leaves lastLevels untouched.
					if (values[1] == 0 && values[2] == 0 && values[3] == 0 && values[0] == 0) {
						listener.onAllZero();
					} else {
						if(i == 0){
							// Sliders 0 and 1 scale progress to levels of 7 per 100 steps:
							// progress 61 gives round(4.27) = 4, which is sent only when it
							// differs from lastLevels.
							int changeValue = Math.round(1.0f * 7 * progress / 100);
							if (changeValue != lastLevels[i]) {
								lastLevels[i] = changeValue;
								listener.onEffect1Changed(changeValue);
							}
						} else if (i == 1) {
							int changeValue = Math.round(1.0f * 7 * progress / 100);
							if (changeValue != lastLevels[i]) {
								lastLevels[i] = changeValue;
								listener.onEffect2Changed(changeValue);
							}
						} else if (i == 2) {
							// Sliders 2 and 3 use 10 per 100 steps: progress 28 gives round(2.8) =
							// 3; index 2 reports via onEffect3Changed and index 3 via
							// onEffect4Changed.
							int changeValue = Math.round(1.0f * 10 * progress / 100);
							if (changeValue != lastLevels[i]) {
								lastLevels[i] = changeValue;
								listener.onEffect3Changed(changeValue);
							}
						} else if(i == 3) {
							int changeValue = Math.round(1.0f * 10 * progress / 100);
							if (changeValue != lastLevels[i]) {
								lastLevels[i] = changeValue;
								listener.onEffect4Changed(changeValue);
							}
						}
					}
				}
				return;
			}

		}
	}

	/**
	 * Returns the live array, which onProgressChanged keeps writing into.
	 */
	public int[] getValues() {
		return values;
	}

	public void setValues(int[] values) {
		this.values = values;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
