/*
 * Lists the device's phone contacts alphabetically so the user can invite each one by text
 * message. onCreate builds the adapter, fills its root TreeNode from the contacts provider, sorts
 * it, then records where each initial letter's run of rows starts. The side letter bar uses that
 * map to scroll the list, while a floating TextView overlay shows the touched letter for two
 * seconds. getView repeats the same previous-row comparison to decide which rows carry a letter
 * header. Tapping a row's invite button opens the messaging app with that number and a preset
 * body.
 */
package com.misavan.xjwifi.ui.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.ui.activitys.common.view.MyLetterListView;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.StringUtils;

import java.util.HashMap;
import java.util.List;

public class InviteActivity extends Activity implements OnClickListener {

    /**
     * The two index constants below address this array by position, so reordering it changes which
     * column getString reads.
     */
    private static final String[] PHONES_PROJECTION = new String[] {
            Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;

    /**
     * Created in onCreate before getPhoneContacts runs, because that method adds every contact row
     * straight to this adapter's root.
     */
    public ContactsAdapter chatAdapter = null;
    private TextView mDialogText;
    private WindowManager mWindowManager;
    /**
     * One shared Runnable instance, so removeCallbacks can cancel the pending hide before a new
     * one is posted.
     */
    private RemoveWindow mRemoveWindow = new RemoveWindow();
    Handler mHandler = new Handler();
    /**
     * Maps an initial letter, exactly as CimUtils.getAlpha returns it, to the list position of the
     * first row carrying that letter.
     */
    private HashMap<String, Integer> alphaIndexer;
    private String[] sections;
    private ListView listView;
    private MyLetterListView letterListView;
    
    public ContactsAdapter getChatAdapter() {
        return chatAdapter;
    }

    public void setChatAdapter(ContactsAdapter chatAdapter) {
        this.chatAdapter = chatAdapter;
    }

    /**
     * The list must already be sorted, because a letter is recorded at each row where it differs
     * from the row before. In an unsorted list, a later run of the same letter would overwrite the
     * entry. For rows whose letters are A, A, B this gives {A=0, B=2} and sections [A, null, B].
     * Row 0 is compared with a single space, so it starts a run unless its own letter is a space.
     */
    private void setAlphaIndexer(List<TreeNode> list) {
        alphaIndexer = new HashMap<String, Integer>();
        sections = new String[list.size()];
        String old = " ";
        for (int i = 0; i < list.size(); i++) {
            int j = i - 1;
            if (j >= 0) {
                old = CimUtils.getAlpha(CimUtils.getPinYin(list.get(j).getTitle()));
            } else {
                old = " ";
            }
            String newStr = CimUtils.getAlpha(CimUtils.getPinYin(list.get(i).getTitle()));
            if (!old.equals(newStr)) {
                String name = CimUtils.getAlpha(CimUtils.getPinYin(list.get(i).getTitle()));
                alphaIndexer.put(name, i);
                sections[i] = name;
            }
        }
    }

    /**
     * Only hides the overlay; it stays attached to the window manager until onDestroy removes it.
     */
    private void removeWindow() {
        mDialogText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.invite_view);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        listView = (ListView) findViewById(R.id.contactListview);
        chatAdapter = createListView(listView);
        ((TextView)findViewById(R.id.topTile)).setText("邀请好友");
        
        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        // 侧边栏一个个字母
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because it is added as its own window, not into the activity
        // layout.
        mDialogText = (TextView) inflater.inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);

        // Posting defers addView until after onCreate returns, because an application-type window
        // needs the activity's window token. The not-touchable and not-focusable flags let touches
        // pass through to the list and the letter bar underneath.
        mHandler.post(new Runnable() {
            public void run() {
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION,
                        LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                mWindowManager.addView(mDialogText, lp);
            }
        });

        // Order matters: contacts must be loaded and sorted before setAlphaIndexer runs, so that
        // its positions match the rows the adapter shows.
        getPhoneContacts();
        chatAdapter.getRoot().sortByABC();
        setAlphaIndexer(chatAdapter.getRoot().children);
        letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        removeWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the overlay window added in onCreate, which stays attached for the whole life
        // of the activity.
        mWindowManager.removeView(mDialogText);
    }

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(final String s) {
            mDialogText.setVisibility(View.VISIBLE);
            mDialogText.setText(s);
            // Cancelling before reposting restarts the two-second timer. While the finger moves
            // across letters, the overlay stays until two seconds after the last change.
            mHandler.removeCallbacks(mRemoveWindow);
            mHandler.postDelayed(mRemoveWindow, 2000);
            // The lookup uses the raw getAlpha string, not the uppercased header text. A letter
            // with no contacts has no entry and leaves the list where it is.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                listView.setSelection(position);
            }
        }
    }

    private final class RemoveWindow implements Runnable {
        public void run() {
            removeWindow();
        }
    }
    
    public ContactsAdapter createListView(ListView listView) {
        ContactsAdapter listAdapter = new ContactsAdapter(this);
        listView.setAdapter(listAdapter);
        // A zero (transparent) cache colour hint stops the list from painting a solid colour
        // behind rows while scrolling.
        listView.setCacheColorHint(0);
        return listAdapter;
    }
    
    /**
     * Rows are the children of one expanded root TreeNode. Count, item and position all come from
     * root, so the row order is whatever sortByABC left.
     */
    @SuppressLint("DefaultLocale") public class ContactsAdapter extends BaseAdapter {

        private TreeNode root = new TreeNode(true);
        private Context context = null;

        public ContactsAdapter(Context context) {
            this.context = context;
            this.root.setExpand(true);
        }

        public final class TreeViewHolder {
            private TextView titleText;
            private TextView alphaText;
            private TextView infoText;
            private Button inviteButton;
        }

        public TreeNode getRoot() {
            return this.root;
        }

        @Override
        public int getCount() {
            return root.size();
        }

        @Override
        public Object getItem(int position) {
            return root.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TreeViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.invite_item, null);
                holder = new TreeViewHolder();
                holder.alphaText = (TextView) convertView.findViewById(R.id.alpha);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.infoText = (TextView) convertView.findViewById(R.id.info);
                holder.inviteButton = (Button) convertView.findViewById(R.id.invite_button);
                convertView.setPadding(0, 0, 0, 0);
                convertView.setTag(holder);
            } else {
                holder = (TreeViewHolder) convertView.getTag();
            }

            final TreeNode node = root.get(position);
            holder.titleText.setText(node.getTitle());
            holder.infoText.setText(node.getDescription());

            // Uses the same previous-row comparison as setAlphaIndexer: a row shows a header only
            // when its letter differs from the row above. For example, rows A, A, B show "A" on
            // row 0 and "B" on row 2. Uppercasing affects only the display.
            String old;
            String currentStr = CimUtils.getAlpha(CimUtils.getPinYin(node.getTitle()));
            int j = position - 1;
            if (j >= 0) {
                old = CimUtils.getAlpha(CimUtils.getPinYin(root.get(j).getTitle()));
            } else {
                old = " ";
            }
            if (!old.equals(currentStr)) {
                holder.alphaText.setVisibility(View.VISIBLE);
                currentStr = currentStr.toUpperCase();
                holder.alphaText.setText(currentStr);
            } else {
                holder.alphaText.setVisibility(View.GONE);
            }

            // Reattached on every bind because rows are recycled. The listener captures this
            // position's node, so a reused row sends to the number it currently shows.
            holder.inviteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The description holds the phone number, set in getPhoneContacts.
                    String number = node.getDescription();
                    String body = getResources().getString(R.string.sms_body);
                    sendSmsUriManager(number, body);
                }
            });
            return convertView;
        }
    }

    /**
     * Each cursor row is one phone number, so a contact with two numbers becomes two list rows.
     * Rows with an empty number are skipped, and a blank name is replaced by a fixed placeholder.
     * A null cursor adds nothing, and the adapter is notified after every added row.
     */
    public void getPhoneContacts() {
        ContentResolver resolver = getContentResolver();
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION,null,null,null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                if (contactName == null || contactName.equals("")) {
                    contactName = "未知";
                }
                if (phoneNumber != null) {
                    TreeNode treeNode = new TreeNode(contactName, false);
                    treeNode.setDescription(phoneNumber);
                    chatAdapter.getRoot().add(treeNode);
                    chatAdapter.notifyDataSetChanged();
                }
            }
            phoneCursor.close();
        }
    }

    /**
     * Runs the same loop as getPhoneContacts over the SIM card's ADN provider, with the same
     * projection and column positions.
     */
    public void getSIMContacts() {
        ContentResolver resolver = getContentResolver();
        Uri uri = Uri.parse("content://icc/adn");
        Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                if (contactName == null || contactName.equals("")) {
                    contactName = "未知";
                }
                if (phoneNumber != null) {
                    TreeNode treeNode = new TreeNode(contactName, false);
                    treeNode.setDescription(phoneNumber);
                    chatAdapter.getRoot().add(treeNode);
                    chatAdapter.notifyDataSetChanged();
                }
            }
            phoneCursor.close();
        }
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
    
    /**
     * Hands the message to the messaging app through a smsto: URI, with the body in the sms_body
     * extra; the user still confirms and sends it there.
     */
    private void sendSmsUriManager(String number,String body){
        Uri uri = Uri.parse("smsto:"+number);
        Intent it = new Intent(Intent.ACTION_VIEW,uri);
        it.putExtra("sms_body",body);
        startActivity(it); 
    }

    /**
     * Sends directly through SmsManager. The sent PendingIntent broadcasts SENT_SMS_ACTION, and
     * the receiver registered below turns its result code into a toast.
     */
    private void sendSmsManager(String number,String body){
        SmsManager smsMagager = SmsManager.getDefault();
        String SENT_SMS_ACTION = "SENT_SMS_ACTION";
        Intent sentIntent = new Intent(SENT_SMS_ACTION);
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, 0);
        smsMagager.sendTextMessage(number, null, body, sentPI, null);
        registerReceiver(new BroadcastReceiver() {  
            @Override  
            public void onReceive(Context _context, Intent _intent) {  
                // The result code is the one the SMS system attaches to the sent broadcast. OK
                // shows success, the three listed errors show failure, and any other code shows
                // nothing.
                switch (getResultCode()) {  
                    case Activity.RESULT_OK:  
                        StringUtils.toast(InviteActivity.this, "短信已发送，推荐朋友成功");  
                        break;  
    
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:  
                    case SmsManager.RESULT_ERROR_RADIO_OFF:  
                    case SmsManager.RESULT_ERROR_NULL_PDU:  
                        StringUtils.toast(InviteActivity.this, "短信发送失败");  
                        break;  
                    default:  
                        break;  
                }  
            }  
        }, new IntentFilter(SENT_SMS_ACTION));
     }
}
