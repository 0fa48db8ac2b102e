/*
 * Shows a list of dictionary words in batches of up to seven, read from the Dict table for the
 * configured class with the least-shown words first. A normal fetch raises each shown word's Times
 * count, so later fetches prefer other words. Pull-to-refresh prepends a fresh batch through
 * GetDataTask. Scrolling to the end and stopping appends an older batch through addMoreData, using
 * the lastTimes and lastId state that getData keeps. All fetches share one connection that is
 * opened in onCreate and closed in onDestroy, and tapping a row opens DictDetail.
 */
package brinovex.app.dicteasylearning2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kuguo.ad.KuguoAdsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Today extends Activity {
	/**
	 * Caches a row's text views in its tag so that getView skips findViewById when a row is
	 * recycled.
	 */
	public static class ViewHolder {
		public TextView tWord;
		public TextView tPronounce;
		public TextView tMean;
	}

	/**
	 * getData runs off the UI thread; onPostExecute then inserts the batch at the front of
	 * listData and tells the list to hide its refresh header.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			return getData(false);
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			listData.addAll(0, result);
			adapter.notifyDataSetChanged();
			((PullToRefreshListView) getListView()).onRefreshComplete();
			
			super.onPostExecute(result);
		}
	}

	/**
	 * Shared with MyAdapter: getTodayDict replaces this list, while the refresh and scroll paths
	 * extend it.
	 */
	List<Map<String, Object>> listData;
	private MyAdapter adapter;
	ListView lv;
	SQLiteDatabase db = null;
	private int lastItem;
	/**
	 * -9 means not yet set; getData fills it from the first row it ever reads and never resets it.
	 */
	private int lastTimes = -9;
	/**
	 * Smallest Id read so far; starting at Integer.MAX_VALUE lets the first row's Id replace it,
	 * and backward fetches ask only for smaller Ids.
	 */
	private int lastId = Integer.MAX_VALUE;

	private ListView getListView() {
		return this.lv;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.today);
		this.lv = ((ListView) findViewById(R.id.list));
		((PullToRefreshListView) getListView())
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						new GetDataTask().execute();
					}
				});
		getListView().setOnScrollListener(
				new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// More data is loaded only once scrolling stops with lastItem at count - 2.
						if ((Today.this.lastItem == (Today.this.adapter
								.getCount() - 2))
								&& (scrollState == SCROLL_STATE_IDLE))
							addMoreData();
					}

					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// With the refresh header counted, first plus visible equals count plus
						// one when the bottom is shown, which makes lastItem equal count minus
						// two; e.g. 7 rows, first 2 and visible 6 gives 5.
						Today.this.lastItem = firstVisibleItem - 3
								+ visibleItemCount;
					}
				});

		// db is null if copying or opening failed, and getData then returns empty lists.
		DbHelper dbHelper = new DbHelper(getBaseContext());
		db = dbHelper.openDatabase();
		this.getTodayDict();

		// Confirming calls getTodayDict again; because the first fetch raised the Times of the
		// words it showed, the ordering can pick different words this time.
		new AlertDialog.Builder(this)
				.setTitle(R.string.attention).setMessage(R.string.refleshDesc)
				.setNegativeButton(R.string.btnCancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(R.string.btnOK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Today.this.getTodayDict();
							}
						}).show();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list has a pull-to-refresh header at position 0
				showDetail(listData.get(position - 1));
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only dialog id 0 is used; addMoreData shows it and removes it with removeDialog, so it
		// is built anew on each use.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(this.getString(R.string.txtLoading));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	private void addMoreData() {
		showDialog(0);
		// The query runs on a plain thread while the progress dialog is up; the dialog is removed
		// whether or not any rows came back.
		final Thread thread = new Thread() {
			@Override
			public void run() {
				final List<Map<String, Object>> data = getData(true);

				runOnUiThread(new Runnable() {
					public void run() {
						// the rows are added on the UI thread, as GetDataTask does
						listData.addAll(data);
						removeDialog(0);
						if (data.size() > 0)
							Toast.makeText(getBaseContext(), R.string.pull_history,
									Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(getBaseContext(),
									R.string.pull_history_fail,
									Toast.LENGTH_SHORT).show();

						adapter.notifyDataSetChanged();
					}
				});
			}
		};
		thread.start();
	}

	/**
	 * Copies the row's fields into extras; DictDetail reads word, pronounce, mean and example and
	 * ignores id. A null map opens DictDetail with no extras.
	 */
	private void showDetail(Map<String, Object> map) {
		Intent newAct = new Intent();
		newAct.setClass(Today.this, DictDetail.class);
		if (map != null) {
			Bundle bundle = new Bundle();
			bundle.putString("id", map.get("id").toString());
			bundle.putString("word", map.get("word").toString());
			bundle.putString("mean", map.get("mean").toString());
			bundle.putString("pronounce", map.get("pronounce").toString());
			bundle.putString("example", map.get("example").toString());
			newAct.putExtras(bundle);
		}
		Today.this.startActivity(newAct);
	}

	public void getTodayDict() {
		// A new list and a new adapter replace the old ones, so rows added by refresh or scrolling
		// are dropped.
		listData = getData(false);
		adapter = new MyAdapter(this);
		lv.setAdapter(this.adapter);
	}

	/**
	 * Forward mode takes up to seven rows of the class with the lowest Times, lowest Id first,
	 * then increments Times for each. Backward mode takes rows whose Times equals lastTimes plus
	 * one and whose Id is below lastId, highest Id first, and leaves Times unchanged; e.g.
	 * lastTimes 0 and lastId 40 query Times 1 and Id below 40.
	 */
	private List<Map<String, Object>> getData(boolean backword) {
		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		Cursor cursor = null;
		AppConfig appConfig = new AppConfig(getBaseContext());
		String dictClassId = appConfig.getDictClassId();
		
		try {
			if (db == null)
				return listData;
			
			if (backword)
				cursor = db.rawQuery(
						"select * from Dict where Class=? and Times=? and Id<? order by Times asc,Id desc limit 0,7", new String[] { dictClassId,
								String.valueOf(lastTimes+1), String.valueOf(lastId) } );
			else
				cursor = db.rawQuery(
						"select * from Dict where Class=? order by Times asc,Id asc limit 0,7", new String[] { dictClassId } );

			// moveToFirst followed by stepping until the position equals the count visits each row
			// exactly once.
			if (cursor.getCount() > 0) {
				int iId = cursor.getColumnIndex("Id");
				int iWord = cursor.getColumnIndex("Word");
				int iMean = cursor.getColumnIndex("Mean");
				int iPronounce = cursor.getColumnIndex("Pronounce");
				int iExample = cursor.getColumnIndex("Example");
				int iTimes = cursor.getColumnIndex("Times");
				cursor.moveToFirst();
				while (cursor.getPosition() != cursor.getCount()) {
					map = new HashMap<String, Object>();
					map.put("id", String.valueOf(cursor.getString(iId)));
					map.put("word", String.valueOf(cursor.getString(iWord)));
					map.put("mean", ConvertString(String.valueOf(cursor
							.getString(iMean))));
					map.put("pronounce", encloseSoundLabel(ConvertString(String.valueOf(cursor
									.getString(iPronounce)))));
					map.put("example", ConvertString(String.valueOf(cursor
							.getString(iExample))));
					listData.add(map);
					if (lastTimes==-9)
						lastTimes = Integer.valueOf(cursor.getString(iTimes));
					// Keeps the minimum Id across every fetch, forward or backward.
					this.lastId = lastId < Integer.valueOf(cursor
							.getString(iId)) ? lastId : Integer.valueOf(cursor
							.getString(iId));
					cursor.moveToNext();
				}
			}

			// Backward fetches return before the increments, so browsing older words does not
			// count as showing them.
			if (backword)
				return listData;

			// count the words just shown so the next fetch prefers others
			for (int i = 0; i < listData.size(); i++) {
				// Each row is updated by its own statement; an exception partway through leaves
				// the earlier increments in place, and the list built so far is still returned.
				db.execSQL("update Dict set Times=Times+1 where Id="
						+ listData.get(i).get("id").toString());
			}
		} catch (Exception ex) {
			// Any failure is printed, and whatever rows were collected before it are returned.
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
		}
		return listData;
	}

	protected void onDestroy() {
		if (db != null)
			try {
				db.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		//释放资源
		KuguoAdsManager.getInstance().recycle(this);		
		super.onDestroy();
	}

	public class MyAdapter extends BaseAdapter {
		/**
		 * The font is loaded once per adapter, which means once per getTodayDict call.
		 */
		Typeface mFace = Typeface.createFromAsset(getAssets(), "font/segoeui.ttf");
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return listData.size();
		}

		public Object getItem(int position) {
			return listData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {
			Today.ViewHolder holder;
			if (convertView == null) {
				holder = new Today.ViewHolder();
				// getView sets the text on every call, so a recycled row always shows the data for
				// its current position.
				convertView = this.mInflater.inflate(R.layout.todaylist, null);
				holder.tPronounce = ((TextView) convertView
						.findViewById(R.id.strPronounce));
				holder.tMean = ((TextView) convertView.findViewById(R.id.strMean));
				holder.tWord = ((TextView) convertView.findViewById(R.id.strWord));
				holder.tPronounce.setTypeface(mFace);
				convertView.setTag(holder);
			} else {
				holder = (Today.ViewHolder) convertView.getTag();
			}
			
			holder.tWord.setText((String) listData.get(position)
					.get("word"));
			holder.tMean.setText((String) listData.get(position)
					.get("mean"));
			holder.tPronounce.setText((String) listData.get(position)
					.get("pronounce"));
			
			return convertView;
		}
	}

	/**
	 * '#' in stored text marks a line break; e.g. "a#b" becomes "a", a newline, then "b".
	 */
	public static String ConvertString(String text) {
		return text.replace("#", "\n");
	}
	
	/**
	 * An empty value stays empty, so a row with no pronunciation shows no brackets; "abc" becomes
	 * "[abc]".
	 */
	public static String encloseSoundLabel(String text) {
		return (!text.equals(""))?"[" + text + "]":text;
	}
}
