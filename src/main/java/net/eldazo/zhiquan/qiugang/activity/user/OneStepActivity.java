/*
 * Collects the nickname, sex and birthday for the first sign-up step and passes them to
 * SecondStepActivity as extras. The birthday is kept in three fields shared by the date dialog and
 * showBirth, and the text shown is the value that gets sent.
 */
package net.eldazo.zhiquan.qiugang.activity.user;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Locale;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.BaseActivity;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;

/**
 * 注册第一步: nickname, sex and birthday, handed to SecondStepActivity as "name", "sex" and "birth".
 */
public class OneStepActivity extends BaseActivity {

	private EditText name;
	private RadioGroup sex;
	private TextView birth;
	/**
	 * The month is zero-based, like DatePicker's, so the default is 1990-01-01.
	 */
	private int year = 1990, month = 0, day = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.one_step_title);
		name = (EditText) findViewById(R.id.one_step_name);
		sex = (RadioGroup) findViewById(R.id.one_step_sex);
		birth = (TextView) findViewById(R.id.one_step_birth);
		showBirth();
		birth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens on the last chosen date, not on today.
				new DatePickerDialog(OneStepActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int y, int m, int d) {
						year = y;
						month = m;
						day = d;
						showBirth();
					}
				}, year, month, day).show();
			}
		});
		findViewById(R.id.one_step_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_one_step;
	}

	private void showBirth() {
		// Adds 1 to the month for display. For example, year 1990, month 0 and day 1 format as
		// "1990-01-01".
		birth.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
	}

	private void next() {
		String nickName = name.getText().toString().trim();
		if (TextUtils.isEmpty(nickName)) {
			ToastUtils.showShort(R.string.one_step_no_name);
			return;
		}
		Intent intent = new Intent(this, SecondStepActivity.class);
		intent.putExtra("name", nickName);
		// 2 if the female button is checked. Anything else, including no selection, gives 1.
		intent.putExtra("sex", sex.getCheckedRadioButtonId() == R.id.one_step_female ? 2 : 1);
		// Sends the formatted text from the label, so the next step receives "yyyy-MM-dd".
		intent.putExtra("birth", birth.getText().toString());
		startActivity(intent);
	}
}
