/*
 * Lets the user switch message sound and vibration on or off, with both settings stored through
 * CommonBill. Each row click reads the stored flag, saves its opposite and swaps that row's icon
 * between table_on and table_off. initList sets the starting icons from the stored values, so the
 * icons always follow storage rather than keeping their own state.
 */
package com.misavan.xjwifi.ui.set;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.ui.activitys.common.tableUI.BasicItem;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;

/**
 * 声音设置
 */
public class SoundSetActivity extends Activity implements OnClickListener {

    private TextView topTile;
    private UITableView tableView1; // 用于显示：声音、震动
    /**
     * Created before initList, which reads and writes both flags through it.
     */
    private CommonBill commonBill; // 主要用于声音、震动的设置
    private ImageView soundOffOn;
    private ImageView shakeOffOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sound_set);

        commonBill = new CommonBill();

        initList();
        initUI();
    }

    private void initList() {
        tableView1 = (UITableView) findViewById(R.id.uitableview1);
        BasicItem soundItem = new BasicItem("声音");
        soundItem.setTableable(true);
        tableView1.addBasicItem(soundItem);
        BasicItem shakeItem = new BasicItem("震动");
        shakeItem.setTableable(true);
        tableView1.addBasicItem(shakeItem);
        // Index 0 is the sound row and index 1 the vibration row, matching the order they were
        // added. The listener uses soundOffOn and shakeOffOn, which are assigned after commit
        // below. Clicks can only arrive after onCreate finishes, by which point both are set.
        tableView1.setClickListener(new UITableView.ClickUITableListener() {
            @Override
            public void onClick(int index) {
                switch (index) {
                    case 0: {
                        // Flips the stored value, not the icon: a stored true is saved as false
                        // and the icon set to table_off, and the reverse.
                        if (commonBill.getIsOpenMsgSound(getApplicationContext())) {
                            commonBill.saveIsOpenMsgSound(getApplicationContext(), false);
                            soundOffOn
                                    .setBackgroundResource(R.drawable.table_off);

                        } else {
                            commonBill.saveIsOpenMsgSound(getApplicationContext(), true);
                            soundOffOn
                                    .setBackgroundResource(R.drawable.table_on);
                        }
                        break;
                    }
                    case 1: {
                        if (commonBill.getIsOpenMsgShake(getApplicationContext())) {
                            commonBill.saveIsOpenMsgShake(getApplicationContext(), false);
                            shakeOffOn
                                      .setBackgroundResource(R.drawable.table_off);
                        } else {
                            commonBill.saveIsOpenMsgShake(getApplicationContext(), true);
                            shakeOffOn
                                      .setBackgroundResource(R.drawable.table_on);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        tableView1.commit();
        // Both rows use the table_off_on id, so each icon is looked up inside its own row view, by
        // the same indices the click listener uses.
        soundOffOn = (ImageView) tableView1.getRowView().get(0)
                .findViewById(R.id.table_off_on);
        shakeOffOn = (ImageView) tableView1.getRowView().get(1)
                .findViewById(R.id.table_off_on);

        // The starting icons mirror the stored flags, so the screen shows the saved state before
        // any click.
        if (commonBill.getIsOpenMsgSound(getApplicationContext())) {
            soundOffOn.setBackgroundResource(R.drawable.table_on);
        } else {
            soundOffOn.setBackgroundResource(R.drawable.table_off);
        }

        if (commonBill.getIsOpenMsgShake(getApplicationContext())) {
            shakeOffOn.setBackgroundResource(R.drawable.table_on);
        } else {
            shakeOffOn.setBackgroundResource(R.drawable.table_off);
        }
    }

    /**
     * Sets the title and shows the back button, which onClick handles by finishing the activity.
     */
    private void initUI() {
        this.topTile = (TextView) findViewById(R.id.topTile);
        this.topTile.setText(getResources().getString(R.string.sound_manager));

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            default:
                break;
        }
    }
}
