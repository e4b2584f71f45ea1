/*
 * Shows one of three screens chosen by the "flag" argument: 0 is a two-column report over a date
 * range, 1 is a list for a single date, and 2 is a list over a range whose rows can be tapped to
 * request a ticket. The OK button builds a '~'-separated request string from the picked dates and
 * runs it on a ResultTask, which shows a delayed progress dialog and sends the bytes through
 * MiddleWare.communication. UpdateDisplay handles replies: flag 0 shows an error message, while
 * flag 1 strips a leading "0~" and routes the rest to setReport, displayList or, for the reprint
 * reply tagged 55, showTicket. mapdata is shared by the list adapter and OnReprint, and
 * onDestroyView detaches the task before dropping the views.
 */
package com.drataza.esbpools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drataza.core.BetNetData;
import com.drataza.core.MiddleWare;
import com.drataza.datetimepicker.date.DatePickerDialog;
import com.drataza.util.KeyboardUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ResultFragment extends Fragment {

	TextView mYear_from, mDay_from, mMonth_from;
	TextView mYear_to, mDay_to, mMonth_to;
	/**
	 * Chosen "from" date; the month is zero-based, as in Calendar.
	 */
	private int mYear, mMonth, mDay;
	/**
	 * Chosen "to" date; updateDateDisplay(0) keeps it no earlier than the from date.
	 */
	private int mYear1, mMonth1, mDay1;
	ProgressDialog progress;
	TextView mtxt_weekno;
	LinearLayout mtable_bottom;
	ResultTask task;
	private LinearLayout conatainer_rpt; // lnr container
	private LinearLayout mlinear_report;
	HistoryAdapter adapter;
	LinearLayout result_header, header, mlinear_item;
	ListView listview;
	View fragement_view;
	/**
	 * This is the backing list of the current HistoryAdapter. createData clears and refills this
	 * same object, so OnReprint can index it directly with ListView positions.
	 */
	List<Map<String, String>> mapdata = new ArrayList<>();
	/**
	 * Screen mode read from the "flag" argument (0 report, 1 single-date list, 2 range list with
	 * reprint); it stays -1 until onCreateView reads it.
	 */
	private int lIntRpt = -1;
	/**
	 * OnReprint sets this from the tapped row before sending its request, and showTicket reads it
	 * when the reply arrives.
	 */
	private int lIntWithdraw = 0;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_result, container, false);
		try {
			// resetFragment drops the list when the view goes; a view made again needs a new one.
			mapdata = new ArrayList<>();
			// If the arguments are missing, this throws; the outer catch then leaves the mode at
			// -1 and the remaining views unset, and the toolbar gets an empty title.
			lIntRpt = getArguments().getInt("flag");
			listview = (ListView) view.findViewById(android.R.id.list);
			listview.setVisibility(View.GONE);
			header = (LinearLayout) view.findViewById(R.id.header);
			header.setVisibility(View.GONE);
			result_header = (LinearLayout) view.findViewById(R.id.result_header);
			result_header.setVisibility(View.GONE);
			mtxt_weekno = (TextView) view.findViewById(R.id.txt_weekno);
			mtxt_weekno.setVisibility(View.GONE);
			mtable_bottom = (LinearLayout) view.findViewById(R.id.table_bottom);
			mtable_bottom.setVisibility(View.GONE);
			mlinear_item = (LinearLayout) view.findViewById(R.id.linear_item);
			mlinear_report = (LinearLayout) view.findViewById(R.id.linear_report);
			conatainer_rpt = (LinearLayout) view.findViewById(R.id.conatainer_rpt);
			conatainer_rpt.setVisibility(View.GONE);
			final RadioGroup mradio_btngrp = (RadioGroup) view.findViewById(R.id.radio_btngrp);
			mradio_btngrp.setVisibility(View.GONE);
			final RadioButton mradio_1 = (RadioButton) view.findViewById(R.id.radio_1);
			final RadioButton mradio_2 = (RadioButton) view.findViewById(R.id.radio_2);
			initCalender(view);
			if (lIntRpt == 2) {
				// Only mode 2 offers the two radio choices that callHistory turns into a request
				// field.
				mradio_btngrp.setVisibility(View.VISIBLE);
			}
			((Button) view.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stamps the time of the latest user action on the shared application field.
					PoolsApplication.activityTime = System.currentTimeMillis();
					if (lIntRpt == 0) {
						callReport();
					} else if (lIntRpt == 1) {
						callResult();
					} else if (lIntRpt == 2) {
						int type = 0;
						// This listener is installed on an OK tap and replaced on each later tap.
						// After that, switching buttons hides earlier results, so a table fetched
						// for one type is not left under the other. Switches made before the first
						// tap clear nothing.
						mradio_btngrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {

								// find which radio button is selected
								View radioBtn = mradio_btngrp.findViewById(checkedId);
								switch (mradio_btngrp.indexOfChild(radioBtn)) {
								case 0:
									OnClear();
									break;
								case 1:
									OnClear();
									break;
								}
							}

						});
						// If neither button is checked, type stays 0; callHistory sends "1" only
						// for type 2 and "0" otherwise.
						if (mradio_1.isChecked()) {
							type = 1;

						} else if (mradio_2.isChecked()) {
							type = 2;
						}

						callHistory(type);
					}
				}
			});
			fragement_view = view;
			PoolsApplication.activityTime = System.currentTimeMillis();
		} catch (Exception e) {
		}
		setToolBars(lIntRpt);

		return view;
	}

	private void initCalender(View view) {
		try {
			final View calendar_jour = view.findViewById(R.id.jour_calender);
			final View mdept_jour = calendar_jour.findViewById(R.id.dept_layout);
			final View mret_jour = calendar_jour.findViewById(R.id.ret_layout);
			// In mode 1 the "to" half is hidden, because callResult sends only the from date.
			if (lIntRpt == 1) {
				mret_jour.setVisibility(View.GONE);
				TextView mdept_txt = (TextView) calendar_jour.findViewById(R.id.dept_txt);
				mdept_txt.setVisibility(View.GONE);
			}
			mDay_from = (TextView) calendar_jour.findViewById(R.id.myImageViewText);
			mYear_from = (TextView) calendar_jour.findViewById(R.id.myImageViewText_top);
			mMonth_from = (TextView) calendar_jour.findViewById(R.id.myImageViewText_bottom);
			mDay_to = (TextView) calendar_jour.findViewById(R.id.myImageViewText1);
			mYear_to = (TextView) calendar_jour.findViewById(R.id.myImageViewText_top1);
			mMonth_to = (TextView) calendar_jour.findViewById(R.id.myImageViewText_bottom1);
			// Both dates start at the day held by MiddleWare.getVC_Calendar.
			final Calendar calendar = MiddleWare.getVC_Calendar();
			mYear = calendar.get(Calendar.YEAR);
			mMonth = (calendar.get(Calendar.MONTH));
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
			mYear1 = calendar.get(Calendar.YEAR);
			mMonth1 = (calendar.get(Calendar.MONTH));
			mDay1 = calendar.get(Calendar.DAY_OF_MONTH);
			// The lower bound is midnight of the starting day, two years back. calmax keeps the
			// starting instant, so neither picker allows a later day. For example, at 14:30 the
			// from range runs from midnight of that day two years earlier up to 14:30 today.
			final Calendar calminDate = MiddleWare.getVC_Calendar();
			calminDate.set(mYear, mMonth, mDay, 0, 0, 0);
			calminDate.set(Calendar.MILLISECOND, 0);
			final Calendar calmax = (Calendar) calendar.clone();
			calminDate.add(Calendar.YEAR, -2);
			final DatePickerDialog datePickerDialog_when = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePickerDialog dpd, int year, int monthOfYear, int dayOfMonth) {
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					updateDateDisplay(0);
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
			mdept_jour.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					datePickerDialog_when.setVibrate(false);
					datePickerDialog_when.setDateRange(calminDate.getTimeInMillis(),
							calmax.getTimeInMillis(), calminDate.get(Calendar.YEAR), calmax.get(Calendar.YEAR));
					datePickerDialog_when.show(getActivity().getSupportFragmentManager(), "FROM");
					// Opens the picker on the currently chosen from date, not on the date it was
					// built with.
					datePickerDialog_when.onsetInitDate(mYear, mMonth, mDay);
				}
			});

			final DatePickerDialog datePickerDialog_whenr = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePickerDialog dpd, int year, int monthOfYear, int dayOfMonth) {
					mYear1 = year;
					mMonth1 = monthOfYear;
					mDay1 = dayOfMonth;
					updateDateDisplay(1);
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
			mret_jour.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					datePickerDialog_whenr.setVibrate(false);
					// The "to" picker's floor is midnight of the current "from" date, so the range
					// is never reversed; it is rebuilt on every open.
					final Calendar minCalendar = MiddleWare.getVC_Calendar();
					minCalendar.set(mYear, mMonth, mDay, 0, 0, 0);
					minCalendar.set(Calendar.MILLISECOND, 0);
					datePickerDialog_whenr.setVibrate(false);
					datePickerDialog_whenr.setDateRange(minCalendar.getTimeInMillis(),
							calmax.getTimeInMillis(), minCalendar.get(Calendar.YEAR), calmax.get(Calendar.YEAR));
					datePickerDialog_whenr.show(getActivity().getSupportFragmentManager(), "TO");
					datePickerDialog_whenr.onsetInitDate(mYear1, mMonth1, mDay1);

				}
			});
			// Flag 0 also refreshes the "to" labels through its own call to flag 1.
			updateDateDisplay(0);
			updateDateDisplay(1);

		} catch (Exception e) {
		}
	}

	/**
	 * Flag 0 redraws the from labels, then clamps and redraws the to labels; flag 1 or 3 redraws
	 * only the to labels. Month names are formatted as "MMMM" in Locale.US, so they are English
	 * whatever the device locale; if parsing fails, the old month text stays.
	 */
	private void updateDateDisplay(int flag) {
		Date serviceDate;
		if (flag == 0) {
			try {
				// One is added because SimpleDateFormat's "M" is 1-based while mMonth is
				// zero-based.
				serviceDate = new SimpleDateFormat("d-M-yyyy", Locale.US).parse(mDay + "-" + (mMonth + 1) + "-" + mYear);
				SimpleDateFormat curFormater = new SimpleDateFormat("MMMM", Locale.US);
				mMonth_from.setText(curFormater.format(serviceDate));
			} catch (ParseException e) {
			}
			mDay_from.setText(String.valueOf(mDay));
			mYear_from.setText(String.valueOf(mYear));
			// When the to date falls before the new from date, it is moved onto the from date. For
			// example, in the same year, from month index 5 day 10 against to month index 4 day 20
			// makes ValiadteDate false, so the to date becomes month 5 day 10.
			if (!ValiadteDate(mYear1, mMonth1, mDay1, mYear, mMonth, mDay)) {
				mYear1 = mYear;
				mMonth1 = mMonth;
				mDay1 = mDay;
			}
			updateDateDisplay(1);
		} else if (flag == 1 || flag == 3) {
			try {
				serviceDate = new SimpleDateFormat("d-M-yyyy", Locale.US).parse(mDay1 + "-" + (mMonth1 + 1) + "-" + mYear1);
				SimpleDateFormat curFormater = new SimpleDateFormat("MMMM", Locale.US);
				mMonth_to.setText(curFormater.format(serviceDate));
			} catch (Exception e) {
			}
			mDay_to.setText(String.valueOf(mDay1));
			mYear_to.setText(String.valueOf(mYear1));
		}
	}

	/**
	 * Sends a "1007" request carrying the from and to dates as dd/MM/yyyy, after the transaction
	 * header.
	 */
	private void callReport() {
		try {
			String s = "";
			String date_From = "";
			String date_To = "";
			if (mDay < 10) {
				s = s + "0";
			}
			date_From = s + mDay + "/";
			// The test is against 9, not 10, because the month is zero-based: index 8 prints "09"
			// and index 9 prints "10". Day 5 with month index 8 gives "05/09/" followed by the
			// year.
			if (mMonth < 9) {
				date_From = date_From + "0";
			}
			date_From = date_From + (mMonth + 1) + "/" + mYear;

			s = "";
			if (mDay1 < 10) {
				s = s + "0";
			}
			date_To = s + mDay1 + "/";
			if (mMonth1 < 9) {
				date_To = date_To + "0";
			}
			date_To = date_To + (mMonth1 + 1) + "/" + mYear1;
			String rType = "1007 " + MiddleWare.GetInstance().getTXNHeader() + "~" + date_From + "~" + date_To;
			// The task's flag is the mode (0 here), so a successful reply goes to setReport.
			task = new ResultTask(this, lIntRpt, MiddleWare.REV_TIMEOUT, MiddleWare.TRY_CNT);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rType.getBytes());
		} catch (Exception e) {

		}
	}

	@SuppressWarnings("deprecation")
	private void setReport(String records, int flag) {
		try {
			PoolsApplication.activityTime = System.currentTimeMillis();
			conatainer_rpt.setVisibility(View.VISIBLE);
			mlinear_report.removeAllViews();
			for (String record : records.split("[|]")) {
				// Records of three characters or fewer are skipped, which covers blank pieces
				// between separators.
				if (record.length() > 3) {
					String[] fields = record.split("[~]");
					try {
						if (fields.length >= 2) {
							LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							final View myLayout = inflator.inflate(R.layout.report_item, conatainer_rpt, false);
							TextView tv1 = (TextView) myLayout.findViewById(R.id.txt1);
							TextView tv2 = (TextView) myLayout.findViewById(R.id.txt2);
							// A leading '#' marks a heading cell. replace removes every '#' in the
							// text, not only the first.
							if (fields[0].startsWith("#")) {
								tv1.setText((fields[0].replace("#", "")));
								tv1.setTypeface(tv1.getTypeface(), Typeface.BOLD);
								tv1.setTextColor(Color.BLACK);
								tv1.setBackgroundResource(R.color.rpt_bg);
							} else {
								String str = fields[0];
								// Text from the first '+' onward is shown bold: "Total+250"
								// becomes "Total <b>+250</b>".
								int plus = str.indexOf('+');
								if (plus != -1) {
									tv1.setText(Html.fromHtml(str.substring(0, plus) + " <b>" + str.substring(plus) + "</b>"));
								} else {
									tv1.setText(str);
								}
							}
							if (fields[1].startsWith("#")) {
								tv2.setText(fields[1].replace("#", ""));
								tv2.setTypeface(tv1.getTypeface(), Typeface.BOLD);
								tv2.setTextColor(Color.BLACK);
								tv2.setBackgroundResource(R.color.rpt_bg);
							} else {
								String str = fields[1];
								int plus = str.indexOf('+');
								if (plus != -1) {
									tv2.setText(Html.fromHtml(str.substring(0, plus) + " <b>" + str.substring(plus) + "</b>"));
								} else {
									tv2.setText(str);
								}
							}
							mlinear_report.addView(myLayout);
						} else {
							LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							final View myLayout = inflator.inflate(R.layout.report_itemh, conatainer_rpt, false);
							TextView tv1 = (TextView) myLayout.findViewById(R.id.txt1);
							if (fields[0].startsWith("#")) {
								tv1.setText((fields[0].replace("#", "")));
								tv1.setTypeface(tv1.getTypeface(), Typeface.BOLD);
								tv1.setGravity(Gravity.CENTER);
								tv1.setTextColor(Color.WHITE);
								tv1.setBackgroundResource(R.color.rpt_bg);
							} else {
								tv1.setText(fields[0]);
							}
							mlinear_report.addView(myLayout);
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sends a "1003" request with only the from date, followed by the fixed fields "", "0",
	 * "23:59" and "0".
	 */
	private void callResult() {
		try {
			String date_From = "";
			String s = "";
			if (mDay < 10) {
				s = s + "0";
			}
			date_From = s + mDay + "/";
			if (mMonth < 9) {
				date_From = date_From + "0";
			}
			date_From = date_From + (mMonth + 1) + "/" + mYear;
			String rType = "1003 " + MiddleWare.GetInstance().getTXNHeader() + "~" + date_From + "~" + "" + "~" + "0" + "~" + "23:59" + "~" + "0";
			task = new ResultTask(this, lIntRpt, MiddleWare.REV_TIMEOUT, MiddleWare.TRY_CNT);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rType.getBytes());
		} catch (Exception e) {

		}
	}

	/**
	 * Sets the toolbar title for the mode, but only when the host is MainActivity; an unknown mode
	 * gives an empty title.
	 */
	private void setToolBars(int iType) {
		try {
			String mTxt = "";
			if (iType == 0) {
				mTxt = getString(R.string.reports);
			} else if (iType == 1) {
				mTxt = getString(R.string.results);
			} else if (iType == 2) {
				mTxt = getString(R.string.txnsummary);
			}
			if (getActivity() instanceof MainActivity) {
				((MainActivity) getActivity()).setToolBar(new String[] { mTxt }, 2);
			}
		} catch (Exception e) {
		}

	}

	public void UpdateDisplay(int flag, int iType, byte[] buffer, BetNetData netData) {
		try {
			MiddleWare app = MiddleWare.GetInstance();
			try {
				// Nulling the dialog also stops a delayed show scheduled in onPreExecute that has
				// not run yet.
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
			} catch (Exception e) {
			}
			KeyboardUtil.hideKeyboard(getActivity());
			if (flag == 0) {
				if (buffer != null) {
					// onPostExecute passes only buffers under four bytes here, and only those are
					// turned into a message by getMessage.
					if (buffer.length > 3) {
						app.showMessage(getActivity(), "Conversion Issue", getString(R.string.ok), 0, 1);
					} else {
						String msg = app.getMessage(getActivity(), buffer);
						app.showMessage(getActivity(), msg, getString(R.string.ok), 0, 1);
					}
				} else {
					app.showMessage(getActivity(), getString(R.string.empty), getString(R.string.ok), 1, 1);
				}
			} else if (flag == 1) {
				String bData = netData.getDATA();
				if (bData != null) {
					if (bData.length() > 3) {
						// Success is marked by the prefix "0~", which is removed: "0~a~b|c~d"
						// becomes "a~b|c~d".
						if (bData.charAt(0) == '0' && bData.charAt(1) == '~') {
							String data = bData.substring(2);
							if (iType == 0) {
								setReport(data, iType);
							} else if (iType == 2 || iType == 1) {
								displayList(data);
							} else if (iType == 55) {
								showTicket(data);
							}
						} else {
							// Results from an earlier request are hidden before the error is
							// shown.
							if (iType == 2 || iType == 1) {
								OnClear();
							}
							// The message is the second '~' field, so "1~Not found" shows "Not
							// found". A reply without '~' throws, and the catch shows nothing.
							String[] tmp = bData.split("[~]");
							app.showMessage(getActivity(), tmp[1], getString(R.string.ok), 0, 0);
						}
					} else {
						// Data of three characters or fewer is shown as the empty message.
						app.showMessage(getActivity(), getString(R.string.empty), getString(R.string.ok), 0, 0);
					}
				} else {
					app.showMessage(getActivity(), getString(R.string.empty), getString(R.string.ok), 1, 1);
				}
			}
		} catch (Exception e) {
		}
	}

	private void showTicket(String data) {
		try {
			PoolsApplication.activityTime = System.currentTimeMillis();
			final Bundle bundle = new Bundle();
			bundle.putString("info", data);
			// Passes the value OnReprint set for the tapped row.
			bundle.putInt("flag", lIntWithdraw);
			startActivity(new Intent(getActivity(), TicketViewActivity.class).putExtras(bundle));
		} catch (Exception e) {
		}
	}

	private void OnReprint(int iPos) {
		try {
			PoolsApplication.activityTime = System.currentTimeMillis();
			// Only mode 2 rows can be reprinted; a tap in mode 1 does nothing.
			if (lIntRpt != 2) {
				return;
			}
			Map<String, String> item = mapdata.get(iPos);
			String reqid = "";
			lIntWithdraw = 0;
			if (item != null) {
				reqid = item.get("reqid");
				String sData = item.get("tag");
				String[] sMsg = sData.split("[~]");
				// Field index 7 of the row's raw record decides the value sent. A record with
				// fewer than eight fields throws here, and nothing is sent.
				if (sMsg[7].equals("1")) {
					lIntWithdraw = 1;
				}
			}
			// reqid is field 0 of the record and must be longer than three characters.
			if (reqid.length() > 3) {
				String rType = "1009 " + MiddleWare.GetInstance().getTXNHeader() + "~" + reqid + "~" + lIntWithdraw;
				// Flag 55 routes the reply to showTicket instead of to a list.
				task = new ResultTask(this, 55, MiddleWare.REV_TIMEOUT, MiddleWare.TRY_CNT);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rType.getBytes());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sends a "1008" request with both dates and a type field that is "1" only for the second
	 * radio choice.
	 */
	private void callHistory(int iType) {
		try {
			String date_From = "";
			String date_To = "";
			String s = "";
			if (mDay < 10) {
				s = s + "0";
			}
			date_From = s + mDay + "/";
			if (mMonth < 9) {
				date_From = date_From + "0";
			}
			date_From += (mMonth + 1) + "/" + mYear;
			s = "";
			if (mDay1 < 10) {
				s = s + "0";
			}
			date_To = s + mDay1 + "/";
			if (mMonth1 < 9) {
				date_To = date_To + "0";
			}
			date_To += (mMonth1 + 1) + "/" + mYear1;
			String sType = "0";
			if (iType == 2) {
				sType = "1";
			}

			String rType = "1008 " + MiddleWare.GetInstance().getTXNHeader() + "~" + date_From + "~" + date_To + "~" + sType;
			task = new ResultTask(this, lIntRpt, MiddleWare.REV_TIMEOUT, MiddleWare.TRY_CNT);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rType.getBytes());
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("deprecation")
	private void setUpHeaderView(int iRes_ID, int iType) {
		try {
			if (lIntRpt == 1) {
				TextView txt1 = (TextView) result_header.findViewById(R.id.txt1);
				TextView txt2 = (TextView) result_header.findViewById(R.id.txt2);
				TextView txt3 = (TextView) result_header.findViewById(R.id.txt3);
				txt1.setTypeface(null, Typeface.BOLD);
				txt2.setTypeface(null, Typeface.BOLD);
				txt3.setTypeface(null, Typeface.BOLD);
				txt1.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
				txt2.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
				txt3.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
				txt1.setText(getString(R.string.txt_rhomeaway));
				txt2.setText(getString(R.string.txt_rresult));
				txt3.setText(getString(R.string.txt_rstatus));
				result_header.setVisibility(View.VISIBLE);
			} else {
				TextView txt1 = (TextView) header.findViewById(R.id.txt1);
				TextView txt2 = (TextView) header.findViewById(R.id.txt2);
				TextView txt3 = (TextView) header.findViewById(R.id.txt3);
				txt1.setTypeface(null, Typeface.BOLD);
				txt2.setTypeface(null, Typeface.BOLD);
				txt3.setTypeface(null, Typeface.BOLD);
				txt1.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
				txt2.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
				txt3.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
				txt1.setText(getString(R.string.txt_rsms_id));
				txt2.setText(getString(R.string.txt_rsms_dateandtime));
				txt3.setText(getString(R.string.txt_rsms_amnt_new));
				header.setVisibility(View.VISIBLE);
			}
			mtable_bottom.setBackgroundResource(R.drawable.coupon_bg);
			mtable_bottom.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	private List<Map<String, String>> createData(String data, int flag) {
		try {
			// Clears the same list the adapter holds, so the old rows vanish even if parsing
			// fails.
			mapdata.clear();
		} catch (Exception e) {
		}
		String name = "";
		String mobile = "";
		String country = "";
		String smsDate = "";
		String sms_Reqid = "";
		String sms_time = "";
		String amnt = "";
		int slno = 0;
		try {
			// Mode 1 record layout: field 0 is the week number, and fields 1 to 3 fill the first
			// three columns.
			if (lIntRpt == 1) {//Result
				String[] records = data.split("[|]");
				for (int i = 0; i < records.length; i++) {
					String record = records[i];
					String[] fields = record.split("[~]");
					name = fields[1];
					country = fields[2];
					smsDate = fields[3];
					mapdata.add(createRow("" + (++slno), name, country, smsDate, fields[0],sms_Reqid,sms_time, records[i]));
					// The week label is overwritten on each record, so it ends up showing field 0
					// of the last record.
					String weekno = getString(R.string.txtweek_no) + fields[0];
					mtxt_weekno.setText(weekno);
					mtxt_weekno.setVisibility(View.VISIBLE);
				}
			} else {//Reprint
				String[] records = data.split("[|]");
				for (int i = 0; i < records.length; i++) {
					String record = records[i];
					String[] fields = record.split("[~]");
					// In other modes the record "A~B~C~D~E~F~G~H" becomes a row with first "B",
					// second "D E", third and fourth "G", fifth and mobile "C", and reqid "A".
					name = fields[0];
					mobile = fields[1];
					smsDate = fields[6];
					amnt = fields[3] + " " + fields[4];
					sms_Reqid = fields[2];
					mapdata.add(createRow("" + (++slno), mobile, sms_Reqid, amnt, smsDate, sms_Reqid, name, records[i]));
				}
			}
		} catch (Exception e) {
			// A bad record ends the loop, and rows added before it stay. Empty data splits into
			// one empty record, whose missing field 1 leaves the list empty.
			Log.d("ResultFragment", "createData: " + e);
		}
		return mapdata;
	}

	/*
	 * Builds one list row for createData; the keys are the adapter's column names.
	 */
	private Map<String, String> createRow(String flag, String str1, String str2, String str3, String str4, String str5,String str6,String vStr) {
		Map<String, String> item = new HashMap<>();
		// In mode 1 the empty str5 and str6 arrive as fifth and reqid, so these rows have no
		// request id.
		if (lIntRpt == 1) {
			item.put("first", str1);
			item.put("second", str2);
			item.put("third", str3);
			item.put("mobile", str3);
			item.put("fourth", str3);
			item.put("fifth", str5);
			item.put("reqid", str6);
			item.put("tag", vStr);
		}else {
			// In other modes the columns take str1, str3, str4, str4 and str5, and reqid takes
			// str6.
			item.put("first", str1);
			item.put("second", str3);
			item.put("third", str4);
			item.put("mobile", str2);
			item.put("fourth", str4);
			item.put("fifth", str5);
			item.put("reqid", str6);
			item.put("tag", vStr);
		}
		return item;
	}

	private void displayList(String data) {
		try {
			PoolsApplication.activityTime = System.currentTimeMillis();
			listview.setVisibility(View.VISIBLE);
			setUpHeaderView(0, 2);
			// The returned list is mapdata itself, which is why OnReprint can look up taps by
			// position.
			List<Map<String, String>> listData = createData(data, 0);
			// SimpleAdapter binds these five keys to the five text views in order.
			final String[] from = { "first", "second", "third", "fourth", "fifth" };
			final int[] to = { R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5 };
			if (lIntRpt == 1) {
				adapter = new HistoryAdapter(getActivity(), listData, R.layout.result_item_new, from, to);
			} else {
				adapter = new HistoryAdapter(getActivity(), listData, R.layout.reprint_item, from, to);
			}
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PoolsApplication.activityTime = System.currentTimeMillis();
					OnReprint(position);
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroyView() {
		try {
			// Detaching first clears the weak reference, so a reply arriving later cannot reach
			// the dropped views.
			if (task != null) {
				task.detach();
				task = null;
			}
		} catch (Exception e) {
		}
		try {
			unbindDrawables(fragement_view);
			resetFragment();
			super.onDestroyView();
		} catch (Exception e) {
		}
	}

	/**
	 * Recursively clears drawable callbacks and removes child views. AdapterView is skipped
	 * because its removeAllViews throws UnsupportedOperationException.
	 */
	private void unbindDrawables(View view) {
		if (view != null) {
			try {
				if (view.getBackground() != null) {
					view.getBackground().setCallback(null);
				}
				if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
					for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
						unbindDrawables(((ViewGroup) view).getChildAt(i));
					}
					((ViewGroup) view).removeAllViews();
				}
			} catch (Exception e) {
			}
		}
	}

	private void resetFragment() {
		try {
			// A progress dialog still showing would outlive the view.
			if (progress != null) progress.dismiss();
			progress = null;
			task = null;
			fragement_view = null;
			mYear_from = null;
			mDay_from = null;
			mMonth_from = null;
			mYear_to = null;
			mDay_to = null;
			mMonth_to = null;
			conatainer_rpt = null;
			mlinear_report = null;
			adapter = null;
			listview = null;
			result_header = null;
			mlinear_item = null;
			header = null;
			mapdata.clear();
			mapdata = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Hides the bottom table, the week label and the report container; the list's adapter is left
	 * in place.
	 */
	private void OnClear() {
		try {
			if (mtable_bottom.getVisibility() == View.VISIBLE) {
				mtable_bottom.setVisibility(View.GONE);
			}
			if (mtxt_weekno.getVisibility() == View.VISIBLE) {
				mtxt_weekno.setVisibility(View.GONE);
			}
			if (conatainer_rpt.getVisibility() == View.VISIBLE) {
				conatainer_rpt.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true when the first date is on or after the second, comparing year, then month, then
	 * day. For example, (month 4, day 1) against (month 3, day 30) in the same year returns true.
	 */
	private boolean ValiadteDate(int Year1, int Month1, int Day1, int Year, int Month, int Day) {
		if (Year1 > Year) {
			return true;
		} else if (Year1 == Year) {
			if (Month1 > Month) {
				return true;
			} else if (Month1 == Month) {
				if (Day1 >= Day)
					return true;
			}
		}
		return false;
	}

	/**
	 * It is static and holds the fragment only through a WeakReference, so a request still running
	 * does not keep a destroyed fragment alive.
	 */
	private static class ResultTask extends AsyncTask<byte[], Void, byte[]> {

		private WeakReference<ResultFragment> activity_grp;
		int trycnt;
		int timeout;
		int flag;

		ResultTask(ResultFragment context, int flag, int timeout, int trycnt) {
			try {
				this.flag = flag;
				this.trycnt = trycnt;
				this.timeout = timeout;
				attach(context);
				MiddleWare.GetInstance().isOnline(activity_grp.get().getActivity());
			} catch (Exception e) {
			}
		}

		void detach() {
			activity_grp.clear();
		}

		void attach(ResultFragment context) {
			activity_grp = new WeakReference<>(context);
		}

		@Override
		protected void onPreExecute() {
			try {
				final ResultFragment fragment = activity_grp.get();
				MiddleWare app = MiddleWare.GetInstance();
				// An existing dialog is reused and only configured again.
				if (fragment.progress == null) {
					fragment.progress = new ProgressDialog(fragment.getActivity());
				}
				fragment.progress.setTitle(fragment.getString(R.string.app_name));
				fragment.progress.setMessage(fragment.getString(R.string.app_wait));
				fragment.progress.setCancelable(false);
				fragment.progress.setIcon(R.mipmap.ic_launcher);
				fragment.progress.setIndeterminate(true);
				// The dialog appears only after PROGRESS_DELAY. If UpdateDisplay nulls progress
				// first, a fast reply never shows it. The Handler binds to the main looper because
				// onPreExecute runs on the UI thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (fragment.progress != null) {
								fragment.progress.show();
							}
						} catch (Exception e) {
						}
					}
				}, app.PROGRESS_DELAY);
				super.onPreExecute();
			} catch (Exception e) {
			}
		}

		@Override
		protected byte[] doInBackground(byte[]... uri) {
			ResultFragment fragment = activity_grp.get();
			// After detach, fragment is null here; the mode or tag is passed in a one-element
			// array.
			return MiddleWare.communication(null, null, fragment, new int[] { flag }, null, null, timeout, uri[0], trycnt);
		}

		@Override
		protected void onPostExecute(final byte[] buffer) {
			try {
				// After detach() the weak reference is cleared, so fragment is null, the call below
				// fails inside the catch and the destroyed fragment's views are never touched.
				final ResultFragment fragment = activity_grp.get();
				if (buffer != null) {
					// A buffer of four or more bytes gets no call here.
					if (buffer.length < 4) {
						fragment.UpdateDisplay(0, flag, buffer, null);
					}
				} else {
					fragment.UpdateDisplay(0, flag, null, null);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Binds the mapdata rows through the from/to key mapping set in displayList and stripes them.
	 */
	private class HistoryAdapter extends SimpleAdapter {

		HistoryAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast is outside the try, so each row layout's root must be a LinearLayout.
			LinearLayout row = (LinearLayout) super.getView(position, convertView, parent);
			try {
				if (lIntRpt == 1) {
					final TextView txt1 = (TextView) row.findViewById(R.id.txt1);
					final TextView txt2 = (TextView) row.findViewById(R.id.txt2);
					final TextView txt3 = (TextView) row.findViewById(R.id.txt3);
					// Odd positions are white and even positions are #F7FAFF, with black text in
					// both.
					if (position % 2 != 0) {
						row.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
						txt1.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
						txt2.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
						txt3.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
					} else {
						row.setBackgroundColor(Color.parseColor("#F7FAFF"));
						txt1.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
						txt2.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
						txt3.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
					}
				} else {
					final TextView txt1 = (TextView) row.findViewById(R.id.txt1);
					final TextView txt2 = (TextView) row.findViewById(R.id.txt2);
					final TextView txt3 = (TextView) row.findViewById(R.id.txt3);
					if (position % 2 != 0) {
						row.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
						txt1.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
						txt2.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
						txt3.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
					} else {
						row.setBackgroundColor(Color.parseColor("#F7FAFF"));
						txt1.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
						txt2.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
						txt3.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
					}
				}
			} catch (Exception e) {
			}
			return row;
		}
	}
}
