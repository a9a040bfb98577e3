/*
 * Shows a single-choice list with one row per PostType constant and returns the tapped choice as a
 * result. The incoming "postType" extra, when nonzero, picks the row that starts with a check
 * mark. A tap returns position + 1 as "postType" with RESULT_OK and closes the screen. A value of
 * 0 is never returned, so it can stand for none given.
 */
package net.eldazo.zhiquan.qiugang.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.BaseActivity;
import net.eldazo.zhiquan.qiugang.bean.PostType;

public class PickTypeActivity extends BaseActivity {

    private ListView mListView;
    /**
     * Row index of the checked item; it stays 0, the first row, when no type is passed in.
     */
    private int selectPos = 0;

    /**
     * Rows are built straight from PostType.values() by index, so row order follows the enum's
     * declaration order.
     */
    private BaseAdapter pickAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(PickTypeActivity.this).inflate(R.layout.item_pick_type, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.item_pick_type_title);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.item_pick_type_icon);
                holder.line = convertView.findViewById(R.id.item_pick_type_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only one row, selectPos, shows the check icon; every other row hides it with GONE.
            if (position == selectPos) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }

            // The row at index 4 is drawn without its divider line; every other index keeps it.
            if (position == 4) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }

            holder.title.setText(PostType.values()[position].getDisplayName());

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Item id and item are not used: the click handler works only from position.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return PostType.values().length;
        }

        class ViewHolder {
            private TextView title;
            private ImageView checkIcon;
            private View line;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.pick_type_title);
        mListView = (ListView) findViewById(R.id.pick_type_listview);

        // selectPos == postType - 1
        if (getIntent().getIntExtra("postType", 0) != 0) {
            selectPos = getIntent().getIntExtra("postType", 0) - 1;
        }

        mListView.setAdapter(pickAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectPos = position;
                // The refresh redraws the check mark before finish() closes the screen.
                pickAdapter.notifyDataSetChanged();

                Intent intent = new Intent();
                // The returned value is one more than the row index, the reverse of how the
                // incoming extra is mapped to selectPos.
                intent.putExtra("postType", position + 1);
                setResult(RESULT_OK, intent);

                finish();
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_pick_type;
    }
}
