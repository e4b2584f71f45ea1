/*
 * Runs a pool-betting screen with two panels: a dashboard list of coupons and, after a coupon is
 * tapped, a list of matches the player ticks before entering a stake. Ticked rows live in
 * itemStateArray, and both showTotal and formData turn them into a zero-padded ';' list, use the
 * spinner position plus three as the number to choose, and price the bet as combinations times
 * stake. OnBuy builds a '~'-separated request in showConfirmation and sends it with HomeTask.
 * UpdateDisplay handles the replies and may resend the stored gTXDATA. A handler ticks every
 * TIMER_DELAY ms to count down to the draw's close and, once it has passed, loads the next draw
 * through setToolBars.
 */
package com.drataza.esbpools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drataza.core.BetNetData;
import com.drataza.core.MiddleWare;
import com.drataza.modal.UlVilliyatu;
import com.drataza.tables.Coupon;
import com.drataza.tables.Parivarthanai;
import com.drataza.tables.Pottiyil;
import com.drataza.util.KeyboardUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class HomeFragment extends Fragment {
    /**
     * Root view kept so onDestroyView can walk it in unbindDrawables and then drop it.
     */
    View fragement_view;
    /**
     * Shared by HomeTask and UpdateDisplay; setting it to null on dismissal also stops a delayed
     * show that has not fired yet.
     */
    ProgressDialog progress;
    Spinner mspinner_coupon;
    TextView mtxt_couponname,mtxt_total;
    LinearLayout mlinear_dash,mlinear_match;
    EditText medt_stake;
    Coupon_Details_Adapter adapter_match;
    /**
     * One CouponDisply per stored coupon, in Coupon.getAll order; setSelection reads it by the
     * tapped menu position.
     */
    List<CouponDisply> list_menu;
    /**
     * Filled by setSelection and sent as the strTXN field of the buy request.
     */
    private int glInt_CouponId;
    /**
     * Current draw loaded by setToolBars; its fields feed the toolbar, the coupon card headers and
     * the buy request.
     */
    UlVilliyatu gVilliyatu;

    /**
     * Runs one request off the UI thread and reports short or missing replies back through
     * UpdateDisplay; it holds the fragment until onDestroyView calls detach.
     */
    private static class HomeTask extends AsyncTask<byte[],Void,byte[]> {
        HomeFragment activity;
        int flag,trycnt,timeout;
        String txid;
        /**
         * Exceptions are swallowed, so the task is still built and run even if attaching or the
         * online check throws.
         */
        HomeTask(HomeFragment homefragment,int iflag,int timeout_secs,int trycount,String strTxId) {
            try {
                flag=iflag;
                trycnt=trycount;timeout=timeout_secs;
                txid=strTxId;
                attach(homefragment);
                MiddleWare.GetInstance().isOnline(activity.getActivity());
            } catch (Exception e) {
            }
        }
        /**
         * Afterwards every callback that reaches through activity throws inside its own try and
         * does nothing, so a destroyed view is never touched.
         */
        void detach(){activity=null;}
        void attach(HomeFragment homefragment) {
            try {activity = homefragment;} catch (Exception e) {}
        }
        @Override
        protected void  onPreExecute() {
            try {
                MiddleWare app=MiddleWare.GetInstance();
                // An existing dialog is reused. It only appears after PROGRESS_DELAY, so a reply
                // that dismisses it and nulls progress before then means no dialog is shown at
                // all.
                if (activity.progress==null){activity.progress=new ProgressDialog(activity.getActivity());}
                activity.progress.setTitle(activity.getString(R.string.app_name));
                activity.progress.setMessage(activity.getString(R.string.app_wait));
                activity.progress.setCancelable(false);
                activity.progress.setIcon(R.mipmap.ic_launcher);
                activity.progress.setIndeterminate(true);
                // The Handler binds to the thread running onPreExecute, which is the thread that
                // called executeOnExecutor.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            if (activity.progress!=null){activity.progress.show();}
                        } catch (Exception e) {
                        }
                    }
                }, app.PROGRESS_DELAY);
                super.onPreExecute();
            } catch (Exception e) {
            }
        }
        @Override
        protected byte[] doInBackground(final byte[]... values) {
            // Flag 1, the only flag sendTxData uses, records the payload with insertParivathanai
            // before sending. ISO-8859-1 maps each byte to one char, so no byte is lost in the
            // string.
            if (flag==1) {
                try {MiddleWare.GetInstance().insertParivathanai(new String(values[0], 0,values[0].length, "ISO-8859-1"),1);
                } catch (Exception e) {}
            }
            // values[0] is the whole request. The flag and txid are passed as one-element arrays,
            // together with the timeout and try count given to the constructor.
            return MiddleWare.communication(null,null,activity,new int[]{flag},new String[]{txid},null,timeout,values[0],trycnt);
        }
        @Override
        protected void onPostExecute(final byte[] result) {
            // Only a null result, or one shorter than four bytes, is reported here, with what set
            // to 0. Longer results get no handling in this method.
            try {
                if (result!=null) {
                    if (result.length<4){activity.UpdateDisplay(0,flag,txid,result,null);}
                } else {activity.UpdateDisplay(0,flag,txid,null,null);}
            } catch (Exception e) {
            }
        }
    }
    HomeTask task;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Setup runs in one try, so a failure leaves later widgets unwired. The timer below has
        // its own try and starts regardless.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        try {
            mtxt_couponname = (TextView) view.findViewById(R.id.txt_couponname);
            mspinner_coupon = (Spinner) view.findViewById(R.id.spinner_coupon);
            mlinear_dash = (LinearLayout) view.findViewById(R.id.linear_dash);
            mlinear_match = (LinearLayout) view.findViewById(R.id.linear_match);
            RecyclerView recyclerViewmenu = (RecyclerView) view.findViewById(R.id.coupon_menu);

            List<Coupon> allCoupon = Coupon.getAll();
            list_menu = new Vector<CouponDisply>();
            // image index cycles through the five coupon images
            int i=0,disp_img_cnt=0;
            for (Coupon coupon : allCoupon) {
                list_menu.add(new CouponDisply(i,coupon,disp_img_cnt));
                if (disp_img_cnt==4){disp_img_cnt=-1;}
                disp_img_cnt++;i++;
            }
            // The menu adapter uses list_menu directly, and a tap on a card calls showView(1,
            // position).
            Coupon_menu_Adapter adapter_menu = new Coupon_menu_Adapter(list_menu,this);
            RecyclerView.LayoutManager recylerViewLayoutManager1 = new LinearLayoutManager(getActivity());
            recyclerViewmenu.setLayoutManager(recylerViewLayoutManager1);
            recyclerViewmenu.setAdapter(adapter_menu);

            RecyclerView recyclerViewdetails = (RecyclerView) view.findViewById(R.id.coupon_details);
            // One Potti per stored row. Its index equals its adapter position, which is also the
            // key used in itemStateArray.
            List<Pottiyil> allPottiyil = Pottiyil.getAll();
            List<Potti> list_details = new Vector<Potti>();
            int indx=0;
            for (Pottiyil pottiyil : allPottiyil) {
                list_details.add(new Potti(indx,pottiyil));indx++;
            }


            adapter_match = new Coupon_Details_Adapter(list_details,this);
            RecyclerView.LayoutManager recylerViewLayoutManager2 = new LinearLayoutManager(getActivity());
            recyclerViewdetails.setLayoutManager(recylerViewLayoutManager2);
            recyclerViewdetails.setAdapter(adapter_match);
            DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                    recyclerViewdetails.getContext(),
                    DividerItemDecoration.VERTICAL);
            mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.line_divider));
            recyclerViewdetails.addItemDecoration(mDividerItemDecoration);
            // The screen starts on the dashboard panel; the match panel appears only after a
            // coupon tap.
            showView(0,-1);

            mtxt_total = (TextView) view.findViewById(R.id.txt_total);
            medt_stake = (EditText) view.findViewById(R.id.edt_stake);
            // Every text change recomputes the total. This includes changes made by code, as when
            // validateStake or OnClear empties the field.
            medt_stake.addTextChangedListener(new TextWatcher() {
                @Override
                public void  beforeTextChanged(CharSequence s, int q, int r, int i){}
                @Override
                public void  onTextChanged(CharSequence s, int q, int r, int i){showTotal();}
                @Override
                public void  afterTextChanged(Editable et) {}
            });
            ((Button) view.findViewById(R.id.buy_btn)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {OnBuy();}
            });

            // showTotal prints 0 first, then setToolBars loads the draw and sets the LCLOSETIME
            // that the timer reads.
            showTotal();
            setSpinner();
            setToolBars();

            fragement_view=view;
            // Like every user-facing handler here, this stamps PoolsApplication.activityTime with
            // the current time.
            PoolsApplication.activityTime = System.currentTimeMillis();
        } catch (Exception e) {}

        try {
            // The first tick comes after TIMER_DELAY ms, and runnable_timer re-posts itself from
            // then on.
            timer_handler = new Handler();
            timer_handler.postDelayed(runnable_timer, TIMER_DELAY);
        } catch (Exception e) {}
        return view;
    }
    private void setSpinner() {
        try {
            // Position 0, class 3, is selected before the listener is attached.
            mspinner_coupon.setSelection(0);
            mspinner_coupon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                // Changing the class changes the number of combinations, so the total must be
                // recomputed.
                public  void onItemSelected(AdapterView<?> parent, View view,int pos, long id){
                    try {
                        PoolsApplication.activityTime = System.currentTimeMillis();
                        showTotal();
                    } catch (Exception e) {}
                }
                public void onNothingSelected(AdapterView<?> parent){}
            });
        } catch (Exception e) {}
    }
    private void setSelection(int index) {
        try {
            // The index is the tapped menu position. If it is out of range, the exception is
            // swallowed and the previous coupon id and label stay.
            glInt_CouponId=list_menu.get(index).getCOUPON_ID();
            mtxt_couponname.setText(list_menu.get(index).getCOUPON_DESC());
            mspinner_coupon.setVisibility(View.VISIBLE);
            PoolsApplication.activityTime = System.currentTimeMillis();
        } catch (Exception e) {}
    }
    /**
     * Flag 0 shows the dashboard. Flag 1 shows the matches for coupon index and clears earlier
     * picks. Any other flag, such as the -1 Refresh passes when there is no draw, hides both
     * panels.
     */
    private void showView(int flag, int index){
        try {
            if (flag==0) {
                mlinear_dash.setVisibility(View.VISIBLE);
                mlinear_match.setVisibility(View.GONE);
            } else if (flag==1) {
                mlinear_dash.setVisibility(View.GONE);
                mlinear_match.setVisibility(View.VISIBLE);
                setSelection(index);
                // Picks, stake and spinner are reset so each coupon starts empty.
                OnClear();
            } else {
                mlinear_dash.setVisibility(View.GONE);
                mlinear_match.setVisibility(View.GONE);
            }
        } catch (Exception e) {}
    }
    private void showTotal(){
        try {
            PoolsApplication.activityTime = System.currentTimeMillis();
            // Spinner position 0 gives class 3 and position 3 gives class 6, which are the cases
            // validateStake knows.
            int glInt_ClassNbr = mspinner_coupon.getSelectedItemPosition()+3,cnt=0,totamt=0,cstake,total;
            String stake,str="";
            // SparseBooleanArray keeps keys in ascending order, so picks are always listed in row
            // order. Unticked rows stay in the array as false and are skipped.
            for (int i = 0; i < itemStateArray.size(); i++) {
                if (itemStateArray.get(itemStateArray.keyAt(i),false)) {
                    int intNumButton=itemStateArray.keyAt(i)+1;
                    String button_value="";
                    // Keys become 1-based two-digit numbers: key 2 gives "03;" and key 11 gives
                    // "12;".
                    if (intNumButton<10) {
                        button_value = "0" + intNumButton;
                    } else {
                        button_value = String.valueOf(intNumButton);
                    }
                    str=str+button_value+';';
                    cnt=cnt+1;
                }
            }

            if (cnt>=glInt_ClassNbr){
                // For example, five ticks with class 3 give 10 combinations.
                total=getPermCombinations(glInt_ClassNbr,cnt);
                stake = medt_stake.getText().toString().trim();
                if (stake.length()>0){
                    try{cstake = Integer.parseInt(stake);} catch (Exception e){cstake = 0;}
                    // Flag 0 keeps an empty, zero or not yet a multiple stake silent while typing.
                    // A stake over the maximum still shows a message and clears the field, and the
                    // cleared field fires showTotal again with no stake.
                    if (!validateStake(cstake,glInt_ClassNbr,0)){medt_stake.requestFocus();str="";cstake=-1;}
                } else {str="";cstake=0;}
            } else {str="";cstake=0;total=0;}
            // str.length()>2 needs at least one "NN;" entry. A cstake of -1 (failed validation) or
            // 0 (empty stake) skips pricing and leaves 0 on screen. Five picks, class 3 and stake
            // 10 show 10×10 = 100.
            if (str.length()>2 && cstake>0 && total!=-1) {
                FormatData formatData = new FormatData(str, cstake, glInt_ClassNbr, total);
                if (!formatData.getData().equals("-1")) {
                    totamt = totamt + formatData.getTotalAmount();
                }
            }
            mtxt_total.setText(String.valueOf(totamt));
        } catch (Exception e) {}
    }
    /**
     * Immutable snapshot of one bet. The amount is the number of combinations times the stake per
     * combination.
     */
    private class FormatData {
        private final String str,pos;
        private final int spvalue = 0;
        private final int cstake, glInt_ClassNbr, total;
        FormatData(String str, int iStake, int iClassNbr, int total) {
            pos="P";
            this.str = str;this.cstake = iStake;this.glInt_ClassNbr = iClassNbr;this.total = total;
        }
        public int getSpvalue(){return spvalue;}
        /**
         * Strips the trailing separator, so "03;07;12;" becomes "03;07;12".
         */
        String getData() {return MiddleWare.GetInstance().trimRight(str, ';');}
        /**
         * Counts picks by splitting on ';'.
         */
        String getCount() {return String.valueOf(str.split("[;]").length);}
        int getCombinations() {return total;}
        int getTotalAmount() {return total * cstake;}
        int getClassno() {return glInt_ClassNbr;}
        int getStake() {return this.cstake;}
        String getOption() {return this.pos;}
    }

    /**
     * Keyed by match adapter position and true when ticked. The details adapter, showTotal and
     * formData all read it, and OnClear empties it.
     */
    private SparseBooleanArray itemStateArray = new SparseBooleanArray();
    class Coupon_Details_Adapter extends RecyclerView.Adapter<Coupon_Details_Adapter.MyViewHolder> {
        private List<Potti> coupon_itemlist;
        public Coupon_Details_Adapter(List<Potti> coupon_itemlist,HomeFragment tab) {this.coupon_itemlist = coupon_itemlist;}
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView= LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_game_item, parent,false);
            return new MyViewHolder(mView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Potti pottiobj = coupon_itemlist.get(position);
            try {
                // bind restores the tick from itemStateArray first, because a recycled holder
                // keeps the check state of the row it showed before.
                holder.bind(position);
                holder.mmatch_no.setText(pottiobj.getPOTTI_EN());
                holder.mmatch_home.setText(pottiobj.getNAMMA_VEEDU());
                holder.mmatch_away.setText(pottiobj.getETHIR_VEEDU());
                // Even positions get the list background colour and odd positions get white.
                if (position % 2 == 0) {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.recyclerview_bg));
                } else {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                }
                holder.mmail_chk.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            PoolsApplication.activityTime = System.currentTimeMillis();
                            // The row comes from the tag that bind set on the checkbox.
                            int index = (Integer) v.getTag();
                            final CheckBox cb = (CheckBox) v;
                            // The checkbox and itemStateArray are flipped together, then the total
                            // is recomputed with the new pick set.
                            if (!itemStateArray.get(index, false)) {
                                cb.setChecked(true);
                                itemStateArray.put(index, true);
                                showTotal();
                            } else {
                                cb.setChecked(false);
                                itemStateArray.put(index, false);
                                showTotal();
                            }
                        } catch (Exception e) {}
                    }
                });
            } catch (Exception e) {}
        }

        @Override
        public int getItemCount() {try {return coupon_itemlist.size();} catch (Exception e) {return 0;}}
        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView mmatch_no,mmatch_home,mmatch_away;
            private CheckBox mmail_chk;
            private MyViewHolder(View view) {
                super(view);
                mmail_chk = (CheckBox) view.findViewById(R.id.mail_chk);
                mmatch_no = (TextView) view.findViewById(R.id.mail_title);
                mmatch_home = (TextView) view.findViewById(R.id.mail_date);
                mmatch_away = (TextView) view.findViewById(R.id.mail_status);
            }
            /**
             * Tags the checkbox with its position so the click listener can find its row.
             */
            void bind(int pos){
                mmail_chk.setTag(pos);
                if (!itemStateArray.get(pos, false)) {
                    mmail_chk.setChecked(false);
                }  else {mmail_chk.setChecked(true);}
            }
        }
    }
    /**
     * Decrypted form of one match row for display. INDEX is its adapter position.
     */
    class Potti{
        private String POTTI_EN,NAMMA_VEEDU,ETHIR_VEEDU;
        private int INDEX,NILAVARAM;

        public int getNILAVARAM(){return NILAVARAM;}
        public int getINDEX(){return INDEX;}
        public Potti(int index,Pottiyil pottil) {
            try {
                INDEX=index;
                // If a decrypt throws partway, the remaining fields stay null and the row shows
                // blanks.
                POTTI_EN = MiddleWare.decrypt(pottil.POTTI_EN);
                NAMMA_VEEDU = MiddleWare.decrypt(pottil.NAMMA_VEEDU);
                ETHIR_VEEDU = MiddleWare.decrypt(pottil.ETHIR_VEEDU);
                NILAVARAM = pottil.NILAVARAM;
            } catch (Exception e) {}
        }
        String getPOTTI_EN(){return POTTI_EN;}
        String getNAMMA_VEEDU(){return NAMMA_VEEDU;}
        String getETHIR_VEEDU(){return ETHIR_VEEDU;}
    }
    public class Coupon_menu_Adapter extends RecyclerView.Adapter<Coupon_menu_Adapter.MyViewHolder> {
        private List<CouponDisply> coupon_itemlist;
        public Coupon_menu_Adapter(List<CouponDisply> coupon_itemlist,HomeFragment tab) {this.coupon_itemlist = coupon_itemlist;}
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon, parent,false);
            return new MyViewHolder(mView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            CouponDisply coupondisply = coupon_itemlist.get(position);
            try {
                holder.mcoupon_name.setText(coupondisply.getCOUPON_DESC());
                holder.mcoupon_title.setText(coupondisply.getCOUPON_NAME());
                // There are five card images, and index_img always cycles 0 to 4 from
                // onCreateView.
                final int imag[]={R.drawable.img_coupon1,R.drawable.img_coupon2,R.drawable.img_coupon3,R.drawable.img_coupon4,R.drawable.img_coupon5};
                int index_img=coupondisply.getIndex_img();
                holder.mcoupon_img.setImageResource(imag[index_img]);
                int k=0;
                // Row k fills text views 2k and 2k+1, so row 0 uses mtxt[0] and mtxt[1], and row 3
                // uses mtxt[6] and mtxt[7].
                for (CoupnScheme couponscheme:coupondisply.getCOUPON_SCHEME()){
                    holder.mtxt[0+(2*k)].setText(couponscheme.getLEFT());
                    holder.mtxt[1+(2*k)].setText(couponscheme.getRIGHT());
                    holder.mrow[k].setVisibility(View.VISIBLE);
                    k=k+1;
                }
                // Holders are recycled, so rows shown for a longer scheme have to be hidden again
                // for a shorter one.
                for (int j=k;j<10;j++){
                    holder.mrow[j].setVisibility(View.GONE);
                }
            } catch (Exception e) {}
            // The tag and listener are set outside the try, so a card whose binding failed can
            // still be tapped.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        int pos = (int) v.getTag();PoolsApplication.activityTime = System.currentTimeMillis();
                        showView(1,pos);
                    } catch (Exception ignored) {}
                }
            });
        }
        @Override
        public int getItemCount() {try {return coupon_itemlist.size();} catch (Exception e) {return 0;}}

        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView mcoupon_name,mcoupon_title,mseason_name,mweek_nbr;
            private ImageView mcoupon_img;
            /**
             * Ten scheme rows, and twenty text views used as left/right pairs per row.
             */
            View[] mrow={null,null,null,null,null,null,null,null,null,null};
            TextView[] mtxt={null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null};

            private MyViewHolder(View view) {
                super(view);
                mcoupon_title = (TextView) view.findViewById(R.id.coupon_title);
                mcoupon_name = (TextView) view.findViewById(R.id.coupon_name);
                mcoupon_img = (ImageView) view.findViewById(R.id.coupon_img);
                mseason_name = (TextView) view.findViewById(R.id.season_name);
                mweek_nbr = (TextView) view.findViewById(R.id.week_nbr);
                mrow[0]=view.findViewById(R.id.tablerow_0);mrow[1]=view.findViewById(R.id.tablerow_1);
                mrow[2]=view.findViewById(R.id.tablerow_2);mrow[3]=view.findViewById(R.id.tablerow_3);
                mrow[4]=view.findViewById(R.id.tablerow_4);mrow[5]=view.findViewById(R.id.tablerow_5);
                mrow[6]=view.findViewById(R.id.tablerow_6);mrow[7]=view.findViewById(R.id.tablerow_7);
                mrow[8]=view.findViewById(R.id.tablerow_8);mrow[9]=view.findViewById(R.id.tablerow_9);
                mtxt[0] = (TextView) view.findViewById(R.id.textView_r00);mtxt[1] = (TextView) view.findViewById(R.id.textView_r01);
                mtxt[2] = (TextView) view.findViewById(R.id.textView_r10);mtxt[3] = (TextView) view.findViewById(R.id.textView_r11);
                mtxt[4] = (TextView) view.findViewById(R.id.textView_r20);mtxt[5] = (TextView) view.findViewById(R.id.textView_r21);
                mtxt[6] = (TextView) view.findViewById(R.id.textView_r30);mtxt[7] = (TextView) view.findViewById(R.id.textView_r31);
                mtxt[8] = (TextView) view.findViewById(R.id.textView_r40);mtxt[9] = (TextView) view.findViewById(R.id.textView_r41);
                mtxt[10] = (TextView) view.findViewById(R.id.textView_r50);mtxt[11] = (TextView) view.findViewById(R.id.textView_r51);
                mtxt[12] = (TextView) view.findViewById(R.id.textView_r60);mtxt[13] = (TextView) view.findViewById(R.id.textView_r61);
                mtxt[14] = (TextView) view.findViewById(R.id.textView_r70);mtxt[15] = (TextView) view.findViewById(R.id.textView_r71);
                mtxt[16] = (TextView) view.findViewById(R.id.textView_r80);mtxt[17] = (TextView) view.findViewById(R.id.textView_r81);
                mtxt[18] = (TextView) view.findViewById(R.id.textView_r90);mtxt[19] = (TextView) view.findViewById(R.id.textView_r91);
                // Reads gVilliyatu as loaded when the holder is built. Holders already built keep
                // these labels after a later draw refresh.
                mseason_name.setText(gVilliyatu.getGOVT_ID()+"- ");mweek_nbr.setText(gVilliyatu.getKULUKAL_EN());
            }
        }
    }
    /**
     * Decrypted coupon for the menu card. index_img picks the card image, and COUPON_ID identifies
     * the coupon in the buy request.
     */
    class CouponDisply {
        private String COUPON_NAME,VILLIYATU_EN,COUPON_DESC,COUPON_DISPLAY;
        private int COUPON_ID,index_img,index,NILAVARAM;
        private List<CoupnScheme> COUPON_SCHEME = new Vector<CoupnScheme>();

        public int getIndex(){return index;}
        public String getVILLIYATU_EN(){return VILLIYATU_EN;}
        public String getCOUPON_DISPLAY(){return COUPON_DISPLAY;}
        public CouponDisply(int index,Coupon couponobj, int index_img) {
            try {
                this.index=index;
                this.index_img=index_img;
                VILLIYATU_EN = MiddleWare.decrypt(couponobj.VILLIYATU_EN);
                COUPON_ID = couponobj.COUPON_ID;
                COUPON_NAME =MiddleWare.decrypt(couponobj.COUPON_NAME);
                COUPON_DISPLAY = MiddleWare.decrypt(couponobj.COUPON_DESC);
                // COUPON_DESC comes from kuudulthal5, while COUPON_DISPLAY holds the decrypted
                // COUPON_DESC. The card name and the selected-coupon label both use
                // getCOUPON_DESC.
                COUPON_DESC = MiddleWare.decrypt(couponobj.kuudulthal5);
                NILAVARAM = couponobj.NILAVARAM;
                // The scheme is split on '@', and pieces of three characters or fewer are dropped.
                // Each kept piece is parsed as "left,right".
                for (String data:MiddleWare.decrypt(couponobj.COUPON_SCHEME).split("[@]")){if (data.length()>3){COUPON_SCHEME.add(new CoupnScheme(data));}}
            } catch (Exception e) {
            }
        }
        public int getNILAVARAM() {return NILAVARAM;}
        public String getCOUPON_NAME(){return COUPON_NAME;}
        public String getCOUPON_DESC(){return COUPON_DESC;}
        public List<CoupnScheme> getCOUPON_SCHEME(){return COUPON_SCHEME;}
        public int getCOUPON_ID(){return COUPON_ID;}
        public int getIndex_img() {return index_img;}
    }
    class CoupnScheme {
        private String LEFT,RIGHT;
        public CoupnScheme(String schemeitem_str) {
            // A piece without a comma throws here. Inside CouponDisply's loop that ends the loop,
            // so only the earlier scheme items are kept.
            String[] str=schemeitem_str.split("[,]");LEFT = str[0];RIGHT = str[1];
        }
        String getLEFT(){return LEFT;}String getRIGHT(){return RIGHT;}
    }

    /**
     * Milliseconds between countdown ticks.
     */
    private final int TIMER_DELAY = 500;
    private Handler timer_handler;
    // refreshes the countdown until the draw closes, reloading the draw once it has closed
    private Runnable runnable_timer = new Runnable() {
        public void run() {
            try {
                // -1 means there is no open draw, so the timer text is cleared.
                if (LCLOSETIME != -1) {
                    // The current time comes from MiddleWare.getVC_Calendar, which is compared
                    // against LCLOSETIME in the same millisecond scale.
                    long diff, millis = MiddleWare.getVC_Calendar().getTimeInMillis();
                    // Once the close time has passed, a fresh draw is loaded, which recomputes
                    // LCLOSETIME.
                    if (millis > LCLOSETIME) {
                        setToolBars();
                    } else {
                        diff = LCLOSETIME - millis;
                        // Integer division drops the milliseconds: 1999 ms left gives 1 second,
                        // and anything under 1000 ms gives 0, which reloads the draw.
                        int int_seconds = (int) (diff / 1000);
                        if (int_seconds > 0) {
                            updateTimer(int_seconds);
                        } else {
                            setToolBars();
                        }
                    }
                } else {
                    updateTimer(-1);
                }
                // Re-posted on every run until onDestroyView removes it. A throw before this point
                // ends the loop, because the catch does not re-post.
                timer_handler.postDelayed(runnable_timer, TIMER_DELAY);
            } catch (Exception e) {}
        }
    };

    private void setToolBars() {
        try {
            // getNextAvailable is asked about glInt_Villiyatu_Id. A null draw makes Refresh hide
            // both panels and set LCLOSETIME to -1.
            gVilliyatu = MiddleWare.GetInstance().getNextAvailable(String.valueOf(glInt_Villiyatu_Id));
            Refresh(gVilliyatu);
        } catch (Exception e) {
            Log.d("setToolBars",e.toString());
        }
    }

    /**
     * The last request, in the variant ending '1', and its transaction id. They are kept so
     * UpdateDisplay can resend them.
     */
    private String gTXDATA="",gTXID="";
    int lintBuyCnt=0;
    /**
     * Draw close time in epoch milliseconds, or -1 when no draw is loaded.
     */
    private long LCLOSETIME = -1;
    private final int glInt_Villiyatu_Id = 25;
    private void Refresh(UlVilliyatu villiyatu) {
        try {
            String strGAMENO="",strTIME="";
            PoolsApplication.activityTime = System.currentTimeMillis();
            if (villiyatu != null) {
                SimpleDateFormat inputSDF = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                SimpleDateFormat outputSDF = new SimpleDateFormat("d MMM yyyy", Locale.US);
                String strKuhukalThethi,DTStr;
                strKuhukalThethi = villiyatu.getKULUKAL_THETHI();
                // KULUKAL_THETHI arrives as MM/dd/yyyy and is shown as "d MMM yyyy", followed by
                // the KULUKAL_NEARAM text.
                strTIME = outputSDF.format(inputSDF.parse(strKuhukalThethi)) + " " + villiyatu.getKULUKAL_NEARAM();
                DTStr = strKuhukalThethi + " 00:00:00";
                strGAMENO = villiyatu.getGOVT_ID() + getString(R.string.week_no) + villiyatu.getKULUKAL_EN();
                inputSDF = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss", Locale.US);
                Date dt = inputSDF.parse(DTStr);
                Calendar c = Calendar.getInstance();
                c.setTime(dt);
                // Close time is midnight of the draw date in the default time zone plus
                // NEARAM_VINADIGAL seconds; 3600 gives one hour past midnight. A parse failure
                // throws before this line and leaves LCLOSETIME unchanged.
                LCLOSETIME = c.getTimeInMillis() + (villiyatu.getNEARAM_VINADIGAL() * 1000);
            }else {LCLOSETIME = -1;showView(-1,-1);}
            // The toolbar is updated only when the host is MainActivity; it gets the game number
            // and time, and the cart is reset to 0.
            if (getActivity() instanceof MainActivity) {
                MainActivity mainactivity = (MainActivity) getActivity();
                mainactivity.setToolBar(new String[]{strGAMENO, strTIME}, 1);
                mainactivity.setCart(0);
            }
        } catch (Exception e) {}
    }

    private void updateTimer(int secondsLeft) {
        try {
            String strTime="";
            if (secondsLeft!=-1) {
                String strMNS, strSCS, strHRS;
                int actualTime = secondsLeft, hours, mins, secs;
                // 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05". Hours
                // are not capped, so 100 hours prints as "100".
                hours = actualTime / 3600;
                mins = (actualTime % 3600) / 60;
                secs = actualTime - ((hours * 3600) + (mins * 60));
                strHRS = Integer.toString(hours);
                if (strHRS.length() == 1) {strTime = strTime + "0";}
                strTime = strTime + strHRS + ":";
                strMNS = Integer.toString(mins);
                if (strMNS.length() == 1) {strTime = strTime + "0";}
                strTime = strTime + strMNS + ":";
                strSCS = Integer.toString(secs);
                if (strSCS.length() == 1) {strTime = strTime + "0";}
                strTime = strTime + strSCS;
            }
            if(getActivity() instanceof MainActivity) {
                final MainActivity mainApplication=(MainActivity)getActivity();
                final String strTM=strTime;
                // The string is passed to MainActivity.onRefreshTimer on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            mainApplication.onRefreshTimer(strTM);
                            PoolsApplication.activityTime = System.currentTimeMillis();
                        } catch (Exception e) {}
                    }
                });
            }
        } catch (Exception e) {}
    }
    private void OnClear() {
        try {
            // notifyDataSetChanged makes bind untick the visible rows. Clearing the stake fires
            // the TextWatcher, which runs showTotal again.
            itemStateArray.clear();adapter_match.notifyDataSetChanged();
            mtxt_total.setText("0");medt_stake.setText("");mspinner_coupon.setSelection(0);
        } catch (Exception e) {}
    }
    /**
     * what 0 covers missing or short replies from HomeTask, and what 1 a data reply carried in
     * netData. Both first dismiss the progress dialog and hide the keyboard.
     */
    public void UpdateDisplay(int what,int rescode,String strTXID,byte[]result,BetNetData netData) {
        try {
            MiddleWare app = MiddleWare.GetInstance();
            try {if (progress != null) {progress.dismiss();progress = null;}} catch (Exception e) {}
            KeyboardUtil.hideKeyboard(getActivity());
            if (what == 0) {
                if (result!=null){
                    // A result of four or more bytes shows the con_issue text. A shorter one is
                    // looked up with getMessage. A null result shows the empty message.
                    if (result.length>3) {
                        app.showMessage(getActivity(),getString(R.string.con_issue), getString(R.string.ok), 0, 1);
                    }else{app.showMessage(getActivity(), app.getMessage(getActivity(),result), getString(R.string.ok), 0, 1);}
                } else {app.showMessage(getActivity(),getString(R.string.empty), getString(R.string.ok), 1, 1);}
            }else if (what==1) {
                String strData=netData.getDATA();
                // Missing data, or any rescode other than 1, shows the empty message and stops
                // here without a resend.
                if (strData==null||rescode!=1){app.showMessage(getActivity(),getString(R.string.empty),getString(R.string.ok),1,1);return;}
                if (strData.length()>1) {
                    // A reply starting "-1" resends the stored gTXDATA.
                    if (strData.charAt(0)=='-' && strData.charAt(1)=='1') {sendTxData(gTXDATA,gTXID);
                    }else if ((strData.charAt(0)=='0' || strData.charAt(0)=='5') && strData.charAt(1)=='~' ) {
                        try {if (progress != null) {progress.dismiss();progress = null;}} catch (Exception e) {}
                        String[] c = strData.split("[~]");
                        if(strTXID.equals(c[1])){
                            try {if (progress != null) {progress.dismiss();progress = null;}} catch (Exception e) {}
                            if (strData.charAt(0) == '0') {
                                showMessage(strData);
                            } else {
                                showMessageDisplay(c[2]);
                            }
                        }else{sendTxData(gTXDATA, gTXID);}
                    } else if (strData.length()>3){
                        try {if (progress != null) {progress.dismiss();progress = null;}} catch (Exception e) {}
                        String invtxt = strData.substring(2);
                        app.showMessage(getActivity(), invtxt, getString(R.string.ok), 0, 0);
                        Parivarthanai.reset();OnClear();
                    }
                }else {sendTxData(gTXDATA,gTXID);}
            }
        } catch (Exception e) {}
    }
    @Override
    public void onDestroyView() {
        // Detaching first means a running task cannot reach this fragment or its dialog.
        try {if (task != null) {task.detach();}} catch (Exception e) { }
        // A progress dialog still showing would outlive the view, so it is dismissed here.
        try {if (progress != null) {progress.dismiss();progress = null;}} catch (Exception e) {}
        // Stops the countdown loop so it cannot run against a destroyed view.
        try {if (timer_handler!=null){timer_handler.removeCallbacks(runnable_timer);}} catch (Exception e) {}
        try {
            // Drawable callbacks are released before the held references are dropped.
            unbindDrawables(fragement_view);resetFragment();
            super.onDestroyView();
        } catch (Exception e) { }
    }
    /**
     * Recurses through the tree, clearing background callbacks and then removing children.
     * AdapterView is skipped because it throws UnsupportedOperationException on removeAllViews.
     */
    private void unbindDrawables(View view) {
        if (view != null) {
            try {
                if (view.getBackground() != null) {view.getBackground().setCallback(null);}
                if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {unbindDrawables(((ViewGroup) view).getChildAt(i));}
                    ((ViewGroup) view).removeAllViews();
                }
            } catch (Exception e) { }
        }
    }
    /**
     * Only these references are nulled; the other widget fields keep their views.
     */
    private void resetFragment(){
        try {
            progress=null;
            task=null;
            gVilliyatu=null;
            fragement_view=null;
            mtxt_couponname=null;
            mspinner_coupon=null;
        } catch (Exception e){}
    }
    private void shortMessage(View view, String message) {
        try {
            Snackbar sbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
            View sbarView = sbar.getView();
            sbarView.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.colorPrimaryDark));
            TextView textView = (TextView) sbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(getActivity(),R.color.yellow_datetime_game_header));
            sbar.show();
        } catch (Exception e) { }
    }
    public void Refresh(int what,String refresh,String param) {}
    /**
     * Works like showTotal but tells the user about each problem, using flag 1 for validateStake.
     * It returns null whenever the bet cannot be priced.
     */
    private FormatData formData(boolean isToast) {
        try {
            MiddleWare app = MiddleWare.GetInstance();
            PoolsApplication.activityTime = System.currentTimeMillis();
            int glInt_ClassNbr = mspinner_coupon.getSelectedItemPosition()+3;
            int cnt = 0,total=0,cstake=0;
            String stake,str="";
            for (int i = 0; i < itemStateArray.size(); i++) {
                if (itemStateArray.get(itemStateArray.keyAt(i),false)) {
                    int intNumButton=itemStateArray.keyAt(i)+1;
                    String button_value="";
                    if (intNumButton<10) {
                        button_value = "0" + intNumButton;
                    } else {
                        button_value = String.valueOf(intNumButton);
                    }
                    str=str+button_value+';';
                    cnt=cnt+1;
                }
            }
            if (cnt>=glInt_ClassNbr){
                total=getPermCombinations(glInt_ClassNbr,cnt);
                stake = medt_stake.getText().toString().trim();
                if (stake.length()>0){
                    try{cstake = Integer.parseInt(stake);} catch (Exception e){cstake = 0; }
                    if (!validateStake(cstake,glInt_ClassNbr,1)){medt_stake.requestFocus(); str="";cstake=-1;}
                } else {app.showMessage(getActivity(), getString(R.string.edt_valstake), getString(R.string.ok), 0, 1);str="";cstake=0;}
            } else {app.showMessage(getActivity(), getString(R.string.sel_validmin)+glInt_ClassNbr+getString(R.string.balls), getString(R.string.ok), 0, 1);str="";cstake=0;}
            if (str.length()>2 && cstake>0 && total!=-1) {
                return new FormatData(str, cstake, glInt_ClassNbr, total);
            }
        } catch (Exception e) {}
        return null;
    }
    /**
     * Checks run in order: below 1, not a multiple of MUL_STAKE, then above the class maximum. A
     * class outside 3 to 6 leaves the maximum at 0, so any positive multiple fails the third
     * check.
     */
    private boolean validateStake(int cstake,int glInt_ClassNbr,int flag) {
        try {
            MiddleWare app = MiddleWare.GetInstance();
            int MAXSTAKE=0;
            switch (glInt_ClassNbr) {
                case 3:MAXSTAKE = app.MAX_STAKE_3;break;
                case 4:MAXSTAKE = app.MAX_STAKE_4;break;
                case 5:MAXSTAKE = app.MAX_STAKE_5;break;
                case 6:MAXSTAKE = app.MAX_STAKE_6;break;
            }
            if (cstake<1){
                // Only flag 1 (buying) reports a missing or zero stake. A stake over the maximum
                // always shows a message and clears the field.
                if(flag==1) {
                    app.showMessage(getActivity(), getString(R.string.edt_valstake), getString(R.string.ok), 0, 1);
                    medt_stake.setText("");
                }
                return false;
            } else if ((cstake % app.MUL_STAKE)!=0){
                // While typing (flag 0) the first digits of a valid stake, such as the 1 of 15,
                // need not be a multiple yet, so only buying reports it.
                if(flag==1) {
                    app.showMessage(getActivity(),getString(R.string.stake_in_multiples_of) + app.MUL_STAKE, getString(R.string.ok), 0, 1);
                    medt_stake.setText("");
                }
                return false;
            } else if (cstake>MAXSTAKE){
                app.showMessage(getActivity(),getString(R.string.max_on)+glInt_ClassNbr+getString(R.string.draws)+MAXSTAKE+getString(R.string.birr_line), getString(R.string.ok), 0, 1);
                medt_stake.setText("");return false;
            }
            return true;
        } catch (Exception e) {return false;}
    }
    // number of ways to choose glInt_ClassNbr items out of num
    private int getPermCombinations(int glInt_ClassNbr, int num){
        // n is the falling product and m is glInt_ClassNbr factorial. For class 3 and num 5, n =
        // 5·4·3 = 60 and m = 6, giving 10.
        int k, n=1,m=1;
        for (k=0;k<glInt_ClassNbr;k++){
            n=n*num;
            num=num-1;
        }
        k=glInt_ClassNbr;
        do{
            m=m*k;k=k-1;
        }while(k!=0);
        try {
            return n/m;
        } catch (Exception e){
            // An ArithmeticException gives -1, and callers treat -1 as no priced bet.
            return -1;
        }
    }
    /**
     * Validates through formData and checks the minimum total, then hands the ticket line and
     * amount to showConfirmation.
     */
    private void OnBuy(){
        try {
            PoolsApplication.activityTime = System.currentTimeMillis();
            FormatData formatData;
            MiddleWare app=MiddleWare.GetInstance();
            formatData=formData(true);
            if (formatData==null){return;}
            String strData = "";int amount = 0;
            if (!formatData.getData().equals("-1")) {
                // Three picks, class 3 and stake 10 give "A,03;07;12,1,P3,0,10,10,$". The fields
                // are the picks, 1, option plus class, 0, stake and total amount.
                strData = "A," + formatData.getData() + ",1," + formatData.getOption() + formatData.getClassno() + ",0," + formatData.getStake() + "," + formatData.getTotalAmount() + ",$";
                amount = amount + formatData.getTotalAmount();
            }
            if (amount > 0) {
                // MIN_STAKE is compared with the total amount, not with the stake per combination.
                if (amount < app.MIN_STAKE) {
                    app.showMessage(getActivity(), getString(R.string.the_minimum_total_stake_value) + app.MIN_STAKE, getString(R.string.ok), 0, 1);
                    return;
                } else showConfirmation(strData, amount);
            } else app.showMessage(getActivity(), getString(R.string.sel_validbet), getString(R.string.ok), 0, 1);
        } catch (Exception e) {}
    }
    /**
     * Builds the '~'-separated request and sends it at once; no dialog is shown here. A null
     * gVilliyatu throws, and nothing is sent.
     */
    private void showConfirmation(final String ticket, int amount) {
        try {
            MiddleWare app=MiddleWare.GetInstance();
            PoolsApplication.activityTime = System.currentTimeMillis();
            String terminalId = app.getUniqueId(app.TERMINAL_ID);
            String strTXN = String.valueOf(glInt_CouponId);
            String username = getString(R.string.app_name);
            String txnid = app.getUniqueId(app.TERMINAL_ID);
            final StringBuilder strBYTES =
                    new StringBuilder(
                            "1002 " + app.getTXNHeader()+'~'+
                            gVilliyatu.getVILLIYATU_EN()+'~'+
                            gVilliyatu.getKULUKAL_THETHI()+'~'+
                            ticket+'~'+
                            txnid+'~'+
                            gVilliyatu.getNEARAM_VINADIGAL()+'~'+
                            1+'~'+
                            amount+'~'+
                            strTXN+'~'+
                            terminalId+'~'+
                            username+'~'+
                            "gaming~gi~");
            // The stored copy ends in '1' and is used for every resend, while the first send ends
            // in '0'.
            gTXDATA=strBYTES.toString()+'1';gTXID=txnid;lintBuyCnt=0;
            strBYTES.append('0');
            sendTxData(strBYTES.toString(),txnid);
            lintBuyCnt=lintBuyCnt+1;
        } catch (Exception e) {}
    }
    private void sendTxData(String strBYTES,String strTxnid) {
        try {
            // Flag 1 makes the task record the payload first. gTXID is the id showConfirmation
            // just stored. THREAD_POOL_EXECUTOR lets the task run without waiting behind other
            // AsyncTasks on the serial executor.
            task = new HomeTask(HomeFragment.this, 1, MiddleWare.REV_TIMEOUT, MiddleWare.TRY_CNT, gTXID);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strBYTES.getBytes());
        } catch (Exception e) {}
    }
    private void showTicket(String result) {
    }
    public void showCart() {
        try{
        } catch (Exception ignored){}
    }
    /**
     * When the match panel is showing, it returns to the dashboard and returns false. Otherwise,
     * or if the lookup throws, it returns true.
     */
    public boolean OnBack(){
        try{
            if (mlinear_match.getVisibility()==View.VISIBLE) {
                showView(0,-1);
                return false;
            }
        } catch (Exception ignored){}
        return true;
    }
    /**
     * Clears picks, stake and total after a purchase.
     */
    public void onBuyComplete(){
        try {
            OnClear();
        } catch (Exception e) {}
    }
    /**
     * Opens MoneyActivity with the whole reply under "url" and flag 0. It is started from the host
     * activity with request code 100, so the result goes to that activity.
     */
    private void callPG(String fin_str) {
        try {
            Bundle data = new Bundle();
            data.putString("url", fin_str);
            data.putInt("flag",0);
            Intent result = new Intent(getActivity(), MoneyActivity.class);
            getActivity().startActivityForResult(result.putExtras(data), 100);
        } catch (Exception e) {}
    }
    /**
     * The third '~' field is shown as the reference number. OK runs callPG with the full reply
     * only when the host is MainActivity.
     */
    private void showMessage(final String str) {
        try {
            String[] s=str.split("[~]");
            String message = getString(R.string.reference_number)+s[2];
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message).setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (getActivity() instanceof MainActivity) {
                                callPG(str);
                                dialog.dismiss();
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle(getString(R.string.app_name));
            alert.setIcon(R.mipmap.ic_launcher);
            alert.show();
        } catch (Exception e) { }
    }
    /**
     * '@' in the reply marks line breaks. OK has no action of its own; the dialog closes through
     * the default button behaviour.
     */
    private void showMessageDisplay(final String str) {
        try {
            String  message =str.replace('@','\n');
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle(getString(R.string.app_name));
            alert.setIcon(R.mipmap.ic_launcher);
            alert.show();
        } catch (Exception e) { }
    }
}
