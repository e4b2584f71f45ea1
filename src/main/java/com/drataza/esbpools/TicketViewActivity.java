/*
 * Shows one ticket slip built from a "~"-separated string passed in the "info" extra, with the
 * "flag" extra choosing the layout. A flag of 1 builds a withdrawal slip; any other value builds a
 * wager slip. Each builder inflates a ticket_view card and appends label/value rows, plain text
 * rows and divider lines to the card's linaer_body in a fixed order. Only then does it add the
 * finished card to lay_ticket. The terminal ID shown on each slip comes from the MiddleWare
 * singleton. A reprint builder handles "|"-separated lists of longer records, using the column
 * helpers strTktFormat and convertDate. All exceptions are swallowed, so bad input yields a blank
 * or partly filled screen rather than a crash.
 */
package com.drataza.esbpools;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drataza.core.MiddleWare;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TicketViewActivity extends AppCompatActivity {
    /**
     * Container that receives each finished ticket card; builders inflate their rows against it
     * only for layout parameters.
     */
    LinearLayout mlay_ticket;
    ScrollView mmain_scroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(R.layout.activity_ticket_view);
            // getExtras() must be non-null here, or the whole setup is skipped by the catch. A
            // missing "flag" reads as 0, which selects the wager layout.
            String message = getIntent().getExtras().getString(
                    "info");
            int flag = getIntent().getExtras().getInt(
                    "flag");

            mmain_scroll = (ScrollView) findViewById(R.id.main_scroll);
            mlay_ticket = (LinearLayout) findViewById(R.id.lay_ticket);

            Button btnPrint = (Button) findViewById(R.id.btn_print);
            btnPrint.setVisibility(View.GONE);
            btnPrint.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
            PoolsApplication.activityTime = System.currentTimeMillis();

            // Only the last argument picks the layout; the two size arguments are passed as 0.
            displyTicket(message, 0, 0, flag);


        } catch (Exception ex) {
        }
    }


    /**
     * Left-justifies the name in 10 columns, or 9 when bQty is true, then right-justifies the
     * quantity in 3. For example, ("Number", "Qty", true) gives "Number" plus three spaces plus
     * "Qty", 12 characters in all. Values longer than their width are not cut, so columns drift
     * when that happens.
     */
    private String strTktFormat(String strName, String strQty, boolean bQty) {
        try {

            if (!bQty)
                return String.format("%-10s", strName) + String.format("%3s", strQty);
            else
                return String.format("%-9s", strName) + String.format("%3s", strQty);

        } catch (Exception ex) {
            return strName + strQty;

        }

    }

    /**
     * Reorders a US-style date into day-first form: "03/15/2020" becomes "15/03/2020". Input that
     * fails to parse is returned unchanged. The parser is lenient by default, so an out-of-range
     * month such as 15 rolls into the next year instead of failing.
     */
    private String convertDate(String dateSt) {
        try {

            Date date = new SimpleDateFormat("MM/dd/yyyy", Locale.UK).parse(dateSt);
            return new SimpleDateFormat("dd/MM/yyyy", Locale.UK).format(date);

        } catch (Exception ex) {
            return dateSt;

        }

    }


    /**
     * Builds the wager slip from at least eight "~" fields. With fewer fields, an index throws,
     * the outer catch ends the build, and no card is shown. String.split drops trailing empty
     * fields, so a message ending in "~" after the bank name also lands in the empty-status
     * branch.
     */
    private void displyTicket(String message, int txtSize, int qtysize, int slip_type) {
        try {
            LayoutInflater mInflater;
            PoolsApplication.activityTime = System.currentTimeMillis();


            // Withdrawal messages use a different field order, so they are handed off before any
            // wager field is read.
            if (slip_type == 1) {
                displyTicket_Withdraw(message, qtysize);
                return;
            }

            MiddleWare applicationObj = MiddleWare.GetInstance();

            String[] arr_Ticket = message.split("[~]");

            //0
            String strTSN = arr_Ticket[0];

            //1
            String strDrawID = arr_Ticket[1];

            //2
            String strWagerXML = arr_Ticket[2];

            //3
            String strOption = arr_Ticket[3];
            //4
            String strAmount = arr_Ticket[4];
            //5
            String strDate = arr_Ticket[5];
            //6
            String strTime = arr_Ticket[6];
            //7
            String strBankName = arr_Ticket[7];
            //8, optional
            String strStatus = "";
            try {
                strStatus = arr_Ticket[8];
            } catch (Exception ex) {
                strStatus = "";
            }

            // Only the wager slip limits the TSN, to its first 16 characters; a 20-character TSN
            // loses its last four. The withdrawal slip shows the TSN in full.
            if (strTSN.length() > 16)
                strTSN = strTSN.substring(0, 16);


            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The card is inflated without attaching it and is added to lay_ticket only as the
            // last step. An exception part way through therefore leaves the screen free of a
            // half-built card.
            View mView2 = mInflater.inflate(R.layout.ticket_view, mlay_ticket, false);
            TextView mtext = (TextView) mView2.findViewById(R.id.my_ticket_top);
            mtext.setText("TSN:" + strTSN);

            TextView mtextLabel = (TextView) mView2.findViewById(R.id.my_ticket_label1);
            mtextLabel.setText(getString(R.string.app_name));


            LinearLayout mviewBody = (LinearLayout) mView2.findViewById(R.id.linaer_body);

            String strLabel = getString(R.string.user_id);
            String strValue = applicationObj.TERMINAL_ID;

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows follow in a fixed order: user ID, week, option, date, time, bank and status,
            // then a divider, the wager text, a divider, the total, a divider and the footer.
            View mView = mInflater.inflate(R.layout.ticket_row_double, mlay_ticket, false);
            TextView mLabel = (TextView) mView.findViewById(R.id.my_ticket_label1);
            TextView mValue = (TextView) mView.findViewById(R.id.my_ticket_label2);
            mLabel.setText(strLabel);
            mValue.setText(strValue);
            mviewBody.addView(mView);


            strLabel = getString(R.string.weekno);
            strValue = strDrawID;

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(R.layout.ticket_row_double, mlay_ticket, false);
            mLabel = (TextView) mView.findViewById(R.id.my_ticket_label1);
            mValue = (TextView) mView.findViewById(R.id.my_ticket_label2);
            mLabel.setText(strLabel);
            mValue.setText(strValue);
            mviewBody.addView(mView);


            strLabel = getString(R.string.option);
            strValue = strOption;

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(R.layout.ticket_row_double, mlay_ticket, false);
            mLabel = (TextView) mView.findViewById(R.id.my_ticket_label1);
            mValue = (TextView) mView.findViewById(R.id.my_ticket_label2);
            mLabel.setText(strLabel);
            mValue.setText(strValue);

            mviewBody.addView(mView);


            strLabel = getString(R.string.trans_date);
            strValue = strDate;

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(R.layout.ticket_row_double, mlay_ticket, false);
            mLabel = (TextView) mView.findViewById(R.id.my_ticket_label1);
            mValue = (TextView) mView.findViewById(R.id.my_ticket_label2);
            mLabel.setText(strLabel);
            mValue.setText(strValue);

            mviewBody.addView(mView);

            strLabel = getString(R.string.trans_time);
            strValue = strTime;

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(R.layout.ticket_row_double, mlay_ticket, false);
            mLabel = (TextView) mView.findViewById(R.id.my_ticket_label1);
            mValue = (TextView) mView.findViewById(R.id.my_ticket_label2);
            mLabel.setText(strLabel);
            mValue.setText(strValue);

            mviewBody.addView(mView);


            strLabel = getString(R.string.bank_name);
            strValue = strBankName;

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(R.layout.ticket_row_double, mlay_ticket, false);
            mLabel = (TextView) mView.findViewById(R.id.my_ticket_label1);
            mValue = (TextView) mView.findViewById(R.id.my_ticket_label2);
            mLabel.setText(strLabel);
            mValue.setText(strValue);

            mviewBody.addView(mView);

            strLabel = getString(R.string.status);
            strValue = strStatus;

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(R.layout.ticket_row_double, mlay_ticket, false);
            mLabel = (TextView) mView.findViewById(R.id.my_ticket_label1);
            mValue = (TextView) mView.findViewById(R.id.my_ticket_label2);
            mLabel.setText(strLabel);
            mValue.setText(strValue);

            mviewBody.addView(mView);

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(R.layout.ticket_row_line, mlay_ticket, false);
            mviewBody.addView(mView);

            strValue = strWagerXML;
            // Semicolons in the wager text become spaces, so "1;2;3" displays as "1 2 3".
            strValue = strValue.replace(';', ' ');

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(R.layout.ticket_row, mlay_ticket, false);
            // The root view of ticket_row is cast straight to TextView, so that layout's root must
            // stay a TextView.
            mtext = (TextView) mView;
            mtext.setText(strValue);

            mviewBody.addView(mView);


            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(R.layout.ticket_row_line, mlay_ticket, false);
            mviewBody.addView(mView);


            strLabel = getString(R.string.total_amt);
            // The amount is appended as received, with no number formatting: "500" is shown as the
            // currency symbol followed by "500".
            strValue = getString(R.string.currency_symbol) + strAmount;

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(R.layout.ticket_row_double, mlay_ticket, false);
            mLabel = (TextView) mView.findViewById(R.id.my_ticket_label1);
            mValue = (TextView) mView.findViewById(R.id.my_ticket_label2);
            mValue.setGravity(Gravity.END);
            mLabel.setText(strLabel);
            mValue.setText(strValue);
            mviewBody.addView(mView);

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(R.layout.ticket_row_line, mlay_ticket, false);
            mviewBody.addView(mView);


            // Last Footer layout
            strLabel = "UID:" + applicationObj.TERMINAL_ID;
            // The footer repeats the date and time, joined by one space, beside the terminal ID
            // prefixed with "UID:".
            strValue = strDate + " " + strTime;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(R.layout.ticket_row_double, mlay_ticket, false);
            mLabel = (TextView) mView.findViewById(R.id.my_ticket_label1);
            mValue = (TextView) mView.findViewById(R.id.my_ticket_label2);
            mLabel.setText(strLabel);
            mValue.setText(strValue);
            mviewBody.addView(mView);

            mlay_ticket.addView(mView2);

        } catch (Exception ex) {
        }
    }

    /**
     * Builds the withdrawal slip from at least six "~" fields; fewer fields throw before the card
     * exists, so nothing is shown. Rows follow the order user ID, date, time, bank, status,
     * divider, amount, divider, footer. The txtSize argument is not read.
     */
    private void displyTicket_Withdraw(String message, int txtSize) {
        try {
            LayoutInflater mInflater;
            PoolsApplication.activityTime = System.currentTimeMillis();

            MiddleWare applicationObj = MiddleWare.GetInstance();

            String[] arr_Ticket = message.split("[~]");

            //0
            String strTSN = arr_Ticket[0];

            //1
            String strWdAmount = arr_Ticket[1];
            //2
            String strWdDate = arr_Ticket[2];
            //3
            String strWdTime = arr_Ticket[3];
            //4
            String strWdStatus = arr_Ticket[4];
            //5
            String strWdBankName = arr_Ticket[5];

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView2 = mInflater.inflate(R.layout.ticket_view, mlay_ticket, false);
            TextView mtext = (TextView) mView2.findViewById(R.id.my_ticket_top);
            mtext.setText("TSN:" + strTSN);

            TextView mtextLabel = (TextView) mView2.findViewById(R.id.my_ticket_label1);
            mtextLabel.setText(getString(R.string.app_name));


            LinearLayout mviewBody = (LinearLayout) mView2.findViewById(R.id.linaer_body);

            String strLabel = getString(R.string.user_id);
            String strValue = applicationObj.TERMINAL_ID;

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView = mInflater.inflate(R.layout.ticket_row_double, mlay_ticket, false);
            TextView mLabel = (TextView) mView.findViewById(R.id.my_ticket_label1);
            TextView mValue = (TextView) mView.findViewById(R.id.my_ticket_label2);
            mLabel.setText(strLabel);
            mValue.setText(strValue);
            mviewBody.addView(mView);


            strLabel = getString(R.string.withdraw_date);
            strValue = strWdDate;

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(R.layout.ticket_row_double, mlay_ticket, false);
            mLabel = (TextView) mView.findViewById(R.id.my_ticket_label1);
            mValue = (TextView) mView.findViewById(R.id.my_ticket_label2);
            mLabel.setText(strLabel);
            mValue.setText(strValue);

            mviewBody.addView(mView);

            strLabel = getString(R.string.withdraw_time);
            strValue = strWdTime;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(R.layout.ticket_row_double, mlay_ticket, false);
            mLabel = (TextView) mView.findViewById(R.id.my_ticket_label1);
            mValue = (TextView) mView.findViewById(R.id.my_ticket_label2);
            mLabel.setText(strLabel);
            mValue.setText(strValue);

            mviewBody.addView(mView);


            strLabel = getString(R.string.bank_name);
            strValue = strWdBankName;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(R.layout.ticket_row_double, mlay_ticket, false);
            mLabel = (TextView) mView.findViewById(R.id.my_ticket_label1);
            mValue = (TextView) mView.findViewById(R.id.my_ticket_label2);
            mLabel.setText(strLabel);
            mValue.setText(strValue);

            mviewBody.addView(mView);

            strLabel = getString(R.string.status);
            strValue = strWdStatus;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(R.layout.ticket_row_double, mlay_ticket, false);
            mLabel = (TextView) mView.findViewById(R.id.my_ticket_label1);
            mValue = (TextView) mView.findViewById(R.id.my_ticket_label2);
            mLabel.setText(strLabel);
            mValue.setText(strValue);

            mviewBody.addView(mView);

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(R.layout.ticket_row_line, mlay_ticket, false);
            mviewBody.addView(mView);

            strLabel = getString(R.string.withdraw_amt);
            strValue = getString(R.string.currency_symbol) + strWdAmount;

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(R.layout.ticket_row_double, mlay_ticket, false);
            mLabel = (TextView) mView.findViewById(R.id.my_ticket_label1);
            mValue = (TextView) mView.findViewById(R.id.my_ticket_label2);
            // The amount value is right-aligned, as the total is on the wager slip.
            mValue.setGravity(Gravity.END);

            mLabel.setText(strLabel);
            mValue.setText(strValue);

            mviewBody.addView(mView);

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(R.layout.ticket_row_line, mlay_ticket, false);
            mviewBody.addView(mView);


            // Last Footer layout
            strLabel = "UID:" + applicationObj.TERMINAL_ID;
            strValue = strWdDate + " " + strWdTime;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(R.layout.ticket_row_double, mlay_ticket, false);
            mLabel = (TextView) mView.findViewById(R.id.my_ticket_label1);
            mValue = (TextView) mView.findViewById(R.id.my_ticket_label2);
            mLabel.setText(strLabel);
            mValue.setText(strValue);
            mviewBody.addView(mView);

            mlay_ticket.addView(mView2);


        } catch (Exception ex) {
        }
    }


    /**
     * Builds a format string such as "%1$-5s", so padRight("ab", 5) gives "ab   " and
     * padLeft("ab", 5) gives "   ab". Strings already longer than n come back unchanged, not cut.
     */
    public String padRight(String s, int n) {
        return String.format("%1$-" + n + "s", s);
    }

    public String padLeft(String s, int n) {
        return String.format("%1$" + n + "s", s);
    }


    /**
     * Parses "|"-separated records and skips any piece of three characters or fewer. Each kept
     * record is split on "~" and needs at least 20 fields, since indices 0, 15, 17, 18 and 19 are
     * read. The catch sits outside the loop, so one malformed record stops all the records after
     * it, while cards already added stay on screen.
     */
    private void displyTicket_reprint(String allTickets, int txtSize) {
        try {
            LayoutInflater mInflater;


            String[] arr_Tickets = allTickets.split("[|]");

            for (String message : arr_Tickets) {
                if (message.length() > 3) {

                    String[] arr_Ticket = message.split("[~]");

                    //0
                    String strTSN = "TXN :" + arr_Ticket[0];

                    // A txtSize of 1 tags the TSN with "(R)"; any other value tags it with "(V)".
                    if (txtSize == 1)
                        strTSN += "(R)";
                    else
                        strTSN += "(V)";

                    mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mView2 = mInflater.inflate(R.layout.ticket_view, mlay_ticket, false);
                    ImageView imgGov = (ImageView) mView2.findViewById(R.id.img_gov);


                    TextView mtext = (TextView) mView2.findViewById(R.id.my_ticket_top);
                    mtext.setText(strTSN);

                    String ssDate = arr_Ticket[17];
                    String ss1 = arr_Ticket[18];
                    // Field 18 is shown on a second header line only when it has more than three
                    // characters.
                    if (ss1.length() > 3)
                        ssDate = ssDate + "\n" + ss1;

                    TextView mtextLabel = (TextView) mView2.findViewById(R.id.my_ticket_label);
                    mtextLabel.setText(ssDate);

                    ssDate = "Dr." + arr_Ticket[3] + " " + convertDate(arr_Ticket[4]) + " " + arr_Ticket[5];


                    // The column header repeats the "Number Qty" heading twice, matching the two
                    // entries per row built below.
                    String strLabel = strTktFormat("Number", "Qty", true) + " ";
                    strLabel += strTktFormat("Number", "Qty", true) + " ";


                    TextView mLabel = (TextView) mView2.findViewById(R.id.my_ticket_label1);
                    mLabel.setText(strLabel);


                    LinearLayout mviewBody = (LinearLayout) mView2.findViewById(R.id.linaer_body);

                    // Add Qty

                    int nCounter = 0;
                    String sValue = "";


                    String strValue = arr_Ticket[15];

                    // Only the part of field 15 before the first "@" is used. It holds
                    // "^"-separated "qty,number" entries; the number goes in the left column and
                    // the qty in the right. An entry without a comma throws and ends the reprint.
                    String strQtyInfoList[] = strValue.split("[@]");
                    String strQtyList[] = strQtyInfoList[0].split("[\\^]");

                    nCounter = 0;
                    sValue = "";


                    for (String strOptions : strQtyList) {
                        String strQtyinfo[] = strOptions.split("[,]");

                        sValue += strTktFormat(strQtyinfo[1], strQtyinfo[0], false) + " ";

                        nCounter++;
                        // Entries are printed two to a row. With three entries, the first two fill
                        // one row and the third is left for the check after the loop.
                        if (nCounter == 2) {
                            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View mView = mInflater.inflate(R.layout.ticket_row, mlay_ticket, false);
                            ((TextView) mView).setText(sValue);
                            mviewBody.addView(mView);

                            sValue = "";
                            nCounter = 0;

                        }
                    }

                    // Emits the last half-filled row when the number of entries is odd.
                    if (sValue.length() > 0) {
                        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View mView = mInflater.inflate(R.layout.ticket_row, mlay_ticket, false);
                        ((TextView) mView).setText(sValue);
                        mviewBody.addView(mView);
                    }

                    strValue = arr_Ticket[19];
                    String strBodyList[] = strValue.split("[@]");

                    //Add Body
                    for (String sBodyInfo : strBodyList) {
                        if (sBodyInfo.length() > 0) {
                            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View mView = mInflater.inflate(R.layout.ticket_row, mlay_ticket, false);
                            TextView mBodyLabel = (TextView) mView;
                            // Field 19 holds "@"-separated body lines, and empty lines are
                            // skipped. A line starting with "b" is shown bold without that letter,
                            // so "bTOTAL" shows a bold "TOTAL".
                            if (sBodyInfo.startsWith("b")) {
                                mBodyLabel.setTypeface(null, Typeface.BOLD);
                                sBodyInfo = sBodyInfo.substring(1);
                            }

                            mBodyLabel.setText(sBodyInfo);
                            mviewBody.addView(mView);
                        }

                    }
                    mlay_ticket.addView(mView2);
                }
            }


        } catch (Exception ex) {
        }
    }


}
