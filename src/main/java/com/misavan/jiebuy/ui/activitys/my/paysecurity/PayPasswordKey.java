/*
 * Six-digit payment password keypad bound to an existing layout. The constructor looks up six mask
 * cells and the key views in the given view and registers itself as their click listener. Digit
 * keys 0–9 go through setPasword, which stores the digit in numberList and shows a dot in the next
 * cell. When the sixth digit arrives, the joined string goes to PasswordListener.callback. Key 12
 * calls delPassword, which removes the last digit; delAllPassword resets everything. Both deletion
 * paths notify removePassword.
 */
package com.misavan.jiebuy.ui.activitys.my.paysecurity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付密码键盘布局
 */
public class PayPasswordKey implements View.OnClickListener {
    /**
     * Receives callback once six digits are present, and removePassword after every deletion that
     * changes or clears the entry.
     */
    public PasswordListener passwordListener;
    /**
     * Entered digits in order; its size (0 to 6) always equals the number of cells showing a dot.
     */
    private List<String> numberList = new ArrayList<>();
    private TextView iv_pay_password_char1;
    private TextView iv_pay_password_char2;
    private TextView iv_pay_password_char3;
    private TextView iv_pay_password_char4;
    private TextView iv_pay_password_char5;
    private TextView iv_pay_password_char6;
    private TextView iv_pay_password_key1;
    private TextView iv_pay_password_key2;
    private TextView iv_pay_password_key3;
    private TextView iv_pay_password_key4;
    private TextView iv_pay_password_key5;
    private TextView iv_pay_password_key6;
    private TextView iv_pay_password_key7;
    private TextView iv_pay_password_key8;
    private TextView iv_pay_password_key9;
    private TextView iv_pay_password_key0;
    private TextView iv_pay_password_key11;

    private ImageButton iv_pay_password_key12;

    /**
     * The view must contain every looked-up id; findViewById returns null for a missing id, and
     * the following setOnClickListener call would then throw.
     */
    public PayPasswordKey(View view, PasswordListener listener) {
        this.passwordListener = listener;
        iv_pay_password_char1 = (TextView) view.findViewById(R.id.iv_pay_password_char1);
        iv_pay_password_char2 = (TextView) view.findViewById(R.id.iv_pay_password_char2);
        iv_pay_password_char3 = (TextView) view.findViewById(R.id.iv_pay_password_char3);
        iv_pay_password_char4 = (TextView) view.findViewById(R.id.iv_pay_password_char4);
        iv_pay_password_char5 = (TextView) view.findViewById(R.id.iv_pay_password_char5);
        iv_pay_password_char6 = (TextView) view.findViewById(R.id.iv_pay_password_char6);
        iv_pay_password_key1 = (TextView) view.findViewById(R.id.iv_pay_password_key1);
        iv_pay_password_key2 = (TextView) view.findViewById(R.id.iv_pay_password_key2);
        iv_pay_password_key3 = (TextView) view.findViewById(R.id.iv_pay_password_key3);
        iv_pay_password_key4 = (TextView) view.findViewById(R.id.iv_pay_password_key4);
        iv_pay_password_key5 = (TextView) view.findViewById(R.id.iv_pay_password_key5);
        iv_pay_password_key6 = (TextView) view.findViewById(R.id.iv_pay_password_key6);
        iv_pay_password_key7 = (TextView) view.findViewById(R.id.iv_pay_password_key7);
        iv_pay_password_key8 = (TextView) view.findViewById(R.id.iv_pay_password_key8);
        iv_pay_password_key9 = (TextView) view.findViewById(R.id.iv_pay_password_key9);
        iv_pay_password_key0 = (TextView) view.findViewById(R.id.iv_pay_password_key0);
        iv_pay_password_key11 = (TextView) view.findViewById(R.id.iv_pay_password_key11);
        iv_pay_password_key12 = (ImageButton) view.findViewById(R.id.iv_pay_password_key12);
        iv_pay_password_char1.setOnClickListener(this);
        iv_pay_password_char2.setOnClickListener(this);
        iv_pay_password_char3.setOnClickListener(this);
        iv_pay_password_char4.setOnClickListener(this);
        iv_pay_password_char5.setOnClickListener(this);
        iv_pay_password_char6.setOnClickListener(this);
        iv_pay_password_key1.setOnClickListener(this);
        iv_pay_password_key2.setOnClickListener(this);
        iv_pay_password_key3.setOnClickListener(this);
        iv_pay_password_key4.setOnClickListener(this);
        iv_pay_password_key5.setOnClickListener(this);
        iv_pay_password_key6.setOnClickListener(this);
        iv_pay_password_key7.setOnClickListener(this);
        iv_pay_password_key8.setOnClickListener(this);
        iv_pay_password_key9.setOnClickListener(this);
        iv_pay_password_key0.setOnClickListener(this);
        iv_pay_password_key12.setOnClickListener(this);
        iv_pay_password_key11.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the ten digit keys and key 12 are handled; clicks from key 11 or the six mask cells
        // reach default and do nothing.
        switch (v.getId()) {
            case R.id.iv_pay_password_key1:
                setPasword("1");
                break;
            case R.id.iv_pay_password_key2:
                setPasword("2");
                break;
            case R.id.iv_pay_password_key3:
                setPasword("3");
                break;
            case R.id.iv_pay_password_key4:
                setPasword("4");
                break;
            case R.id.iv_pay_password_key5:
                setPasword("5");
                break;
            case R.id.iv_pay_password_key6:
                setPasword("6");
                break;
            case R.id.iv_pay_password_key7:
                setPasword("7");
                break;
            case R.id.iv_pay_password_key8:
                setPasword("8");
                break;
            case R.id.iv_pay_password_key9:
                setPasword("9");
                break;
            case R.id.iv_pay_password_key0:
                setPasword("0");
                break;
            case R.id.iv_pay_password_key12:
                delPassword();
                break;

            default:
                break;
        }
    }

    /**
     * 输入支付密码
     *
     * @param num 输入的数字
     */
    public void setPasword(String num) {
        // The current size selects the cell to mask, so cells fill left to right. At size 6 no
        // branch matches and nothing is appended.
        int len = numberList.size();

        if (len == 0) {
            iv_pay_password_char1.setText("●");
            numberList.add(num);
        } else if (len == 1) {
            iv_pay_password_char2.setText("●");
            numberList.add(num);
        } else if (len == 2) {
            iv_pay_password_char3.setText("●");
            numberList.add(num);
        } else if (len == 3) {
            iv_pay_password_char4.setText("●");
            numberList.add(num);
        } else if (len == 4) {
            iv_pay_password_char5.setText("●");
            numberList.add(num);
        } else if (len == 5) {
            iv_pay_password_char6.setText("●");
            numberList.add(num);
        }
        // This check runs even when no digit was added, so a digit pressed with six already
        // entered fires callback again with the same string. Example: keys 1,2,3,4,5,6 give
        // "123456".
        if (numberList.size() == 6) {
            StringBuffer pass= new StringBuffer();
            for (String s : numberList) {
                pass.append(s);
            }
            passwordListener.callback(pass.toString());
        }

    }

    /**
     * 删除密码
     */
    public void delPassword() {

        // The size picks the rightmost filled cell to blank: with 3 digits, cell 3 is cleared and
        // index 2 is removed. An empty list returns early without notifying the listener.
        int del = numberList.size();

        if (del == 1) {
            iv_pay_password_char1.setText(" ");
        } else if (del == 2) {
            iv_pay_password_char2.setText(" ");
        } else if (del == 3) {
            iv_pay_password_char3.setText(" ");
        } else if (del == 4) {
            iv_pay_password_char4.setText(" ");
        } else if (del == 5) {
            iv_pay_password_char5.setText(" ");
        } else if (del == 6) {
            iv_pay_password_char6.setText(" ");
        }else {
            return;
        }
        // del is an int, so List.remove(int) removes by index, not by matching the string value.
        numberList.remove(del-1);
        passwordListener.removePassword();
    }

    /**
     * Clears all six cells and the digits, and notifies removePassword even when nothing was
     * entered.
     */
    public void delAllPassword() {

        iv_pay_password_char1.setText(" ");
        iv_pay_password_char2.setText(" ");
        iv_pay_password_char3.setText(" ");
        iv_pay_password_char4.setText(" ");
        iv_pay_password_char5.setText(" ");
        iv_pay_password_char6.setText(" ");
        numberList.clear();
        passwordListener.removePassword();
    }

    /**
     * callback receives the six digits concatenated in entry order; removePassword follows each
     * single or full deletion.
     */
    public interface PasswordListener {
        void callback(String password);

        void removePassword();
    }
}
