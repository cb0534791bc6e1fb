/*
 * Base activity that turns the Android lifecycle into a fixed sequence of overridable hooks and
 * adds helpers for dialogs, list pickers, adapter-view selection, toasts, screen flags and
 * fragment swaps. onCreate stores the context, resources and window, registers with
 * AppExitNotifier, reports create, start, resume, pause, stop, restart and destroy to
 * LifecycleNotifier, and parses the intent; onPostCreate then runs initViews, initListeners,
 * initData, loadOnce, reload and updateUI in that order. Most dialog helpers record what they show
 * in the dialogs list so onStop can dismiss them together. An EXIT or RESTART action delivered by
 * the notifier finishes or restarts the activity, and views in managedViews keep their Bundle tags
 * across instance-state save and restore.
 */
package android.web;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.logging.Logger;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public abstract class BaseActivity extends FragmentActivity implements Observer {

	/**
	 * Sentinel values for the position argument of showList: -3 turns on multiple choice, -2
	 * single choice, and -1 (what the overloads without a position pass) leaves the list's default
	 * mode.
	 */
	public static final int CHOICE_MODE_MULTIPLE_POSITION = -3;
	public static final int CHOICE_MODE_NONE_POSITION = -1;
	public static final int CHOICE_MODE_SINGLE_POSITION = -2;
	
	/**
	 * Read in each onCreate, so setting it affects only activities created afterward; when true
	 * they add the keep-screen-on window flag.
	 */
	public static boolean SCREEN = false;
	
	/**
	 * Set to this in onCreate; the showDialog and showTDialog paths call isFinishing on it, so
	 * they need onCreate to have run.
	 */
	protected BaseActivity baseActivity;
	protected Context context;
	
	/**
	 * At most one indicator exists: showIndicator builds one only while this is null, and
	 * hideIndicator dismisses it and sets it back to null.
	 */
	protected ProgressDialog indicatorDialog = null;
	
	/**
	 * load() runs onLoad only while this is false.
	 */
	protected boolean loaded = false;
	
	protected View decorView;
	
	protected Resources resources;
	
	/**
	 * Assigned in onCreate; screenBrightnessMax, keepScreenOn and keepScreenOff use it, so they
	 * must not run before onCreate.
	 */
	private Window window;
	
	/**
	 * Cached horizontal progress dialog, built on the first showProgress(int) and reused by later
	 * calls.
	 */
	private ProgressDialog progressDialog;

	/* Listener Start */

	public FinishListener onFinish = new FinishListener();
	/**
	 * Shared listener objects that can be passed straight to dialog buttons or views; onExit calls
	 * exit(), onFinish calls finish(), onMain calls main().
	 */
	public ExitListener onExit = new ExitListener();
	
	public MainListener onMain = new MainListener();

	/**
	 * 애플리케이션 종료 액션을 수행 합니다.
	 *
	 */
	public class ExitListener 
					implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener ,View.OnClickListener {
		
		ExitListener() {
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			exit();
		} 
		
		@Override
		public void onClick(View v) {
			exit();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			exit();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			exit();
		}
	}

	/**
	 * 현재 Activity를 종료 합니다.
	 *
	 */
	public class FinishListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, View.OnClickListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			finish();
		}

		@Override
		public void onClick(View v) {
			finish();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}
	
	/**
	 * Package-private, unlike the other two listeners, so only code in this package can name the
	 * type.
	 */
	class MainListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, View.OnClickListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			main();
		}

		@Override
		public void onClick(View v) {
			main();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			main();
		}
	}
	/* Listener End */
	
	
	/**
	 * 인스턴스 상태 저장/복원 시 태그(Bundle)를 관리하는 뷰 목록
	 *
	 */
	private ArrayList<View> managedViews = new ArrayList<View>();
	
	/**
	 * 그룹 클릭을 소비하여 그룹 펼침을 막는 리스너
	 */
	protected ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
		
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returning true marks the click as handled, so the list view does not expand or
			// collapse the group.
			return true;
		}
	};
	

	public boolean check() {
		return true;
	}

	/**
	 * 모든 데이터 clear
	 */
	public final void clear() {
		// Exceptions from onClear are printed and swallowed, so onReload still goes on to load()
		// after a failing clear.
		try {
			onClear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * 리스너 및 어댑터 등을 모두 제거 하세요
	 * 서브 클래싱에서 필요에 의해 구현하면 됩니다.
	 */
	protected void onClear() {
		Logger.trace(getClass(), "onClear");
	}

	protected void onLoad() {
		Logger.trace(getClass(), "onLoad");
	}

	public void main() {
		Logger.error(getClass(), "public void main()");
	}

	public void exit() {
		Logger.trace(getClass(), "public void exit()");
		// Hands EXIT to the shared notifier and then finishes this activity itself, whatever the
		// notifier delivers.
		final AppExitNotifier instance = AppExitNotifier.getInstance();
		
		instance.notifyObservers(AppExitNotifier.ExitAction.EXIT);
		finish();
	}
	
	public void hideIndicator() {
		if(indicatorDialog != null) {
			indicatorDialog.dismiss();
			indicatorDialog = null;
		}
		
	}
	
	/**
	 * 필요한 경우 서브 클래스에서 오버라이드 하세요.
	 * 
	 */
	public void showProgress() 
	{
        
    	}
	
	public void showProgress(final int progress) {

		// Reuses the cached dialog; only the first call builds one, and createProgressDialog
		// stores it in the field too.
		ProgressDialog dialog = this.progressDialog;

		if(dialog == null) {
			dialog = createProgressDialog();
			this.progressDialog = dialog;
		}

        dialog.setMessage("Loading...");
		dialog.setProgress(progress);
		dialog.show();

        // Once progress reaches the maximum the dialog is cancelled right after being shown. With
        // the max of 100 from createProgressDialog, showProgress(40) leaves it on screen at 40 and
        // showProgress(100) shows it and cancels it; a later call shows the same dialog again.
        if (dialog.getMax() == dialog.getProgress() && dialog.isShowing()) {
  	    	dialog.cancel();
  	    }
	}
	
	/**
	 * 가로형 ProgressDialog를 생성합니다.
	 * 
	 * @return ProgressDialog
	 */
	protected ProgressDialog createProgressDialog()
	{
		ProgressDialog dialog = new ProgressDialog(this.context);
		// Stores the dialog here as well, so the field is set even when this factory is called
		// outside showProgress.
		this.progressDialog = dialog;
		
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setProgress(0);
		dialog.setMax(100);
		
		Window window = dialog.getWindow();
		
		// Clearing the dim flag keeps the activity behind fully visible while progress is shown.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		return dialog;
	}
	
	public BaseActivity getBaseActivity() {
		return baseActivity;
	}	
	
	/**
	 * 선택된 Item 객체를 리턴 합니다.
	 * 예) (String) this.getSelectedItem(R.id.spInputType);
	 * 
	 * @param id
	 * @return
	 */
	public Object getSelectedItem(int id) {
		// Throws IllegalArgumentException when no view is found for the id (the findViewById
		// override also returns null for ids 0 and -1) or when the view is not an AdapterView.
		View v = this.findViewById(id);

		if(v == null) {
			throw new IllegalArgumentException("뭐야이건");
		}

		if(v instanceof AdapterView<?>) {

			return ((AdapterView<?>)v).getSelectedItem();
		} else {
			throw new IllegalArgumentException("AdapterView 불가능 컨트롤임");
		}
	}
	
	/**
	 * 선택된 position을 리턴 합니다.
	 * 
	 * @param id
	 * @return
	 */
	public int getSelectedItemPosition(int id) {
		View v = this.findViewById(id);

		if(v == null) {
			throw new IllegalArgumentException("뭐야이건");
		}

		if(v instanceof AdapterView<?>) {

			return ((AdapterView<?>)v).getSelectedItemPosition();
		} else {
			throw new IllegalArgumentException("AdapterView 불가능 컨트롤임");
		}
	}

	/**
	 * 본 Activity에서 열린 Dialog를 모두 닫습니다.
	 * 
	 * onStop() 시 호출됩니다.
	 */
	protected void dismissDialogs() {

		// Drains the list from the front, so it is empty afterwards; null entries and dialogs that
		// are no longer showing are dropped without a call.
		final ArrayList<Dialog> dialogs = this.dialogs;
		
		while(dialogs.size() > 0) {
			
			Dialog d = dialogs.remove(0);
			
			if(d != null) {
				
				if(d.isShowing()) {
					d.dismiss();
				}
			}
		}
	}

	public final void load() {

		// When loaded is true the call does nothing; an exception from onLoad is logged twice and
		// not rethrown.
		if (!loaded) {
			try {
				onLoad();
			} catch (Exception e) {
				Logger.exception(e);
				Logger.error(this.getClass(), e);
			}
		}
	}
	
	public final void loadOnce() {
		
		// No guard here, so onLoadOnce runs on every call; onPostCreate and restart both call it.
		onLoadOnce();
	}
	
	/**
	 * 스크린을 최대 밝기로 설정 합니다.
	 * 
	 */
	public void screenBrightnessMax() {
		// set to full brightness
        WindowManager.LayoutParams layout = window.getAttributes(); 
        // 1F is the top of the 0 to 1 brightness range and applies to this window only, not to the
        // system setting.
        layout.screenBrightness = 1F; 
        window.setAttributes(layout); 
	}
	public void keepScreenOn() {
		
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	public void keepScreenOff() {
		
		window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	public void debug() {
		
	}

	public final void parseExtra() {
		// A failing parseIntent is printed and swallowed, so onCreate and restart carry on with
		// the rest of their steps.
		try {
			parseIntent();
		} catch(Exception e) {
			e.printStackTrace();
		}
    }
	
	public final void reload() {
		Logger.trace(this.getClass(), "reload");
		// The default onReload runs clear() and then load().
		onReload();
	}
	
	public void restart() {
		// Reruns intent parsing, loadOnce and reload on the existing views; initViews,
		// initListeners and initData are not called again.
		parseExtra();
		loadOnce();
		reload();
	}

	public void setFinish(int id) {
		View v = findViewById(id);

		// A missing view is skipped here, though the findViewById override still logs it.
		if(v != null) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	
	/**
	 * 리스트 아이템클릭시 콜백 구현 리스너
	 * Dialog로 나타남다
	 *  
	 * @param id
	 * @param stringsId
	 * @param listener
	 */
	public void setList(int id, int stringsId, final DialogInterface.OnClickListener listener) {

		// stringsId names a text-array resource; its entries become the choices of the list
		// dialog.
		final CharSequence[] sequences = resources.getTextArray(stringsId);

		setList(id, sequences, listener);
	}
	
	public void setList(int id, Collection<? extends CharSequence> seq, final DialogInterface.OnClickListener listener) {

		if (seq == null) {
			throw new IllegalArgumentException("뭐야이건");
		}

		// The collection's iteration order becomes the row order, so the which index passed to the
		// listener follows that order.
		final CharSequence[] sequences = seq.toArray(new CharSequence[seq.size()]);

		setList(id, sequences, listener);
	}

	public void setList(int id, final CharSequence[] sequences, final DialogInterface.OnClickListener listener) {

		// The list dialog is built anew on each click from the captured array; the id must resolve
		// to a view, since DialogFactory.setClickListener calls setOnClickListener on it directly.
		setClickListener(id, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				showList(sequences, listener);
			}
		});
	}

	/**
	 * 컨트롤중 pos를 선택할수잇게 하는 기능
	 * 
	 * @param id
	 * @param pos
	 */
	public void setSelectionByPosition(int id, int pos) {

		View v = findViewById(id);

		if(v == null) {
			throw new IllegalArgumentException("뭐야이건");
		}

		// Same id and type checks as getSelectedItem, with the same exceptions.
		if(v instanceof AdapterView<?>) {
			((AdapterView<?>)v).setSelection(pos);
		} else {
			throw new IllegalArgumentException("AdapterView 불가능 컨트롤임");
		}
	}
	
	public void setSelectionByText(int id, String text) {

		// A null text returns before the view lookup, so it never throws.
		if (text == null) {
			return;
		}

		View v = this.findViewById(id);

		if(v == null) {
			throw new IllegalArgumentException("뭐야이건");
		}

		if(v instanceof AdapterView<?>) {

			AdapterView<?> spi = (AdapterView<?>)v;
			int c = spi.getCount();

			// Picks the first item whose toString equals text. Example: items "A", "B", "B" and
			// text "B" select position 1; with no match the selection stays as it was.
			for (int i = 0; i < c; i++) {
				if (text.equals(spi.getItemAtPosition(i).toString())) {
					spi.setSelection(i);
					break;
				}
			}
		} else {
			throw new IllegalArgumentException("AdapterView 불가능 컨트롤임");
		}
	}
	
	/**
	 * 데이타 피커
	 * 
	 * @param listener
	 * @param year
	 * @param monthOfYear
	 * @param dayOfMonth
	 * @return
	 */
	public Dialog showDatePicker(DatePickerDialog.OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {

		// The month is zero-based as DatePickerDialog expects; the dialog is tracked so onStop
		// dismisses it.
		final DatePickerDialog dialog = new DatePickerDialog(context, listener, year, monthOfYear, dayOfMonth);
		dialog.updateDate(year, monthOfYear, dayOfMonth);
		dialog.show();

		this.dialogs.add(dialog);

		return dialog;
	}
	
	public Dialog showDialog(View view) {
		Logger.debug("BaseActivity showDialog 5","");
		return showDialog(null, null, null, view, null, null, null, null, null, null);
	}
	
	/**
	 * Each shorter overload fills the unused slots of the ten-argument showDialog with null; this
	 * one gives a message and a single positive button.
	 */
	public Dialog showDialog(Object message, Object positiveText, Object onClick) {
		Logger.debug("BaseActivity showDialog 1",message);
		return showDialog(null, null, message, null, positiveText, onClick, null, null, null, null);
	}
	
	public Dialog showDialog(Object title, Object icon, Object message, View view, Object positiveText, Object onPositiveClick, Object neutralText, Object onNeutralClick, Object negativeText, Object onNegativeClick) {
		Logger.debug("BaseActivity showTDialog1234","");
		// Returns null instead of a dialog while the activity is finishing, so callers must allow
		// a null result.
		if (baseActivity.isFinishing()) {
			return null;
		}
		
		// Texts go through resolveText, turning resource ids into strings; the icon is passed
		// unresolved for DialogFactory to turn into a Drawable. The dialog can be cancelled with
		// Back but not by a touch outside it.
		Dialog dialog = DialogFactory.createDialog(context, resolveText(title), icon, resolveText(message), view, resolveText(positiveText), onPositiveClick, resolveText(neutralText), onNeutralClick, resolveText(negativeText), onNegativeClick, true);
		
		// Recorded before show so onStop can dismiss it.
		dialogs.add(dialog);

		dialog.show();

		return dialog;
	}
	
	public Dialog showDialog(Object title, Object message, Object positiveText, Object positiveInput) {
		Logger.debug("BaseActivity showDialog 3",message);
		return showDialog(title, null, message, null, positiveText, positiveInput, null, null, null, null);
	}

	public Dialog showDialog(Object message, Object positiveText, Object positiveInput, Object negativeText, Object negativeNutton) {
		Logger.debug("BaseActivity showDialog 2",message);
		return showDialog(null, null, message, null, positiveText, positiveInput, null, null, negativeText, negativeNutton);
	}

	public Dialog showDialog(Object title, Object message, Object positiveText, Object onPositiveClick, Object negativeText, Object onNegativeClick) {
		Logger.debug("BaseActivity showDialog 4",message);
		return showDialog(title, null, message, null, positiveText, onPositiveClick, null, null, negativeText, onNegativeClick);
	}
	
	public void showIndicator(String msg) {
		
		if(indicatorDialog == null) {
			// ProgressDialog.show already displays the dialog; the false argument makes it
			// determinate.
			indicatorDialog = ProgressDialog.show(BaseActivity.this, "", msg, false);
			indicatorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(1));
			indicatorDialog.show();
		}
	}
	
	public Dialog showList(int id, int position, DialogInterface.OnClickListener listener) {
		// Here id is a string-array resource, not a view id.
		final String[] strings = context.getResources().getStringArray(id);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, strings);

		return showList(adapter, position, listener);
	}
	
	public Dialog showList(int id, DialogInterface.OnClickListener listener) {
		String[] strings = context.getResources().getStringArray(id);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, strings);
		
		return showList(adapter, -1, listener);
	}

	public Dialog showList(ListAdapter adapter, int position, DialogInterface.OnClickListener listener) {

		AlertDialog dialog = new AlertDialog.Builder(context).setAdapter(adapter, listener).create();
		ListView lv = dialog.getListView();
		
		// Only the two sentinel values change the choice mode; any other position, including a
		// real row index, leaves the list as built.
		switch(position) {
		case CHOICE_MODE_MULTIPLE_POSITION:
			lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			break;
		case CHOICE_MODE_SINGLE_POSITION:
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lv.setSelection(position);
			break;
		default:
			break;
		}
		dialog.show();

		// Added after show, so onStop dismisses list dialogs too.
		dialogs.add(dialog);

		return dialog;
	}
	
	public Dialog showList(ListAdapter adapter, DialogInterface.OnClickListener listener) {
		return showList(adapter, -1, listener);
	}

	public Dialog showList(CharSequence[] sequence, int position, DialogInterface.OnClickListener listener) {
		ListAdapter adapter = new ArrayAdapter<CharSequence>(context,
				android.R.layout.simple_list_item_1, sequence);
		return showList(adapter, position, listener);
	}

	public Dialog showList(CharSequence[] sequence, DialogInterface.OnClickListener listener) {

		ListAdapter adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, sequence);

		return showList(adapter, -1, listener);
	}
	
	/**
	 * 주어진 View를 제목 없는 투명 배경 Dialog로 보여줍니다.
	 * 
	 * @param view
	 * @return Dialog
	 */
	public Dialog showTDialog(View view) {
		Logger.debug("BaseActivity showTDialog 6","");
		if (baseActivity.isFinishing()) {
			return null;
		}
		// built here and shown once its window is set, as a feature can't be asked for after show
		Dialog dlg = DialogFactory.createDialog(context, null, null, null, view, null, null, null, null, null, null, true);
		dialogs.add(dlg);
		
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		dlg.show();
		
		return dlg;
	}


	public Dialog showTimePicker(TimePickerDialog.OnTimeSetListener listener, int hourOfDay, int minute) {

		TimePickerDialog dialog = new TimePickerDialog(context, listener, hourOfDay, minute, false);
		dialog.updateTime(hourOfDay, minute);
		dialog.show();

		dialogs.add(dialog);

		return dialog;
	}
	
	public void toast(final Object msg, final Object... formatArgs) {

		final String message;

		// An Integer is read as a string resource and formatted with formatArgs, a String goes
		// through String.format, so a literal percent sign needs %%, and anything else is shown by
		// toString. Example: toast("%d items", 3) shows "3 items"; a null msg reaches toString and
		// throws.
		if (msg instanceof Integer) {
			message = context.getString((Integer) msg, formatArgs);
		} else if (msg instanceof String) {
			message = String.format((String) msg, formatArgs);
		} else {
			message = msg.toString();
		}

		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}


	@Override
	public void update(Observable observable, Object data) {
		final AppExitNotifier instance = AppExitNotifier.getInstance();
		
		// Updates from any other Observable are ignored; from the exit notifier, data must be an
		// ExitAction.
		if(instance == observable) {
			final AppExitNotifier.ExitAction exitAction = (AppExitNotifier.ExitAction) data;
			
			switch(exitAction) {
			// RESTART reruns restart() on this instance, while EXIT only finishes it; other
			// actions do nothing.
			case RESTART:
				restart();
				break;
			case EXIT:
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 세부 구현 필요한 곳에서 새롭게 구현 하면 됨
	 * 
	 * UI Update 작업
	 * 
	 */
	protected void onUpdateUI() {
		Logger.trace(this.getClass(), "onUpdateUI");
	}

	public void onHeaderBack(View view) {
		Logger.trace(this.getClass(), "onHeaderBack");
		// Routes the header back control through onBackPressed, so subclasses' back handling
		// applies.
		onBackPressed();
	}

	public void onHeaderLeft(View view) {
		Logger.trace(this.getClass(), "onHeaderLeft");
	}

	public void onHeaderRight(View view) {
		Logger.trace(this.getClass(), "onHeaderRight");
	}

	public void onHeaderTitle(View view) {
		Logger.trace(this.getClass(), "onHeaderTitle");
		// Tapping the header title clears and reloads the data.
		reload();
	}

	protected void onReload() {
		Logger.trace(this.getClass(), "onReload");

		// Clear comes first so load starts from empty state.
		clear();
		load();
	}
	
	public final void updateUI() {
		try {
			onUpdateUI();
		} catch(Exception e) {
			// A failing onUpdateUI is logged, and debug() still runs after it.
			Logger.error(this.getClass(), e);
		}

		debug();
	}

	public void hideProgress() {
		
	}

	/**
	 * onPostCreate calls these three before loadOnce, after the subclass has set its content view.
	 */
	protected void initViews() {
	}

	protected void initListeners() {
	}

	protected void initData() {
	}

	/**
	 * onPostCreate() 및 restart() 시 호출, 리소스 로딩 등등 
	 * 꼭 사용해야 하는곳만 오버라이드 이용
	 */
	protected void onLoadOnce() {
		Logger.trace(this.getClass(), "onLoadOnce");
	}

	/**
	 * onCreate() 및 restart() 시 호출되어 Intent 파라미터를 처리합니다.
	 * 
	 */
	protected void parseIntent() {
		Logger.trace(this.getClass(), getIntent());
	}
	
	protected void setClickListener(int id, View.OnClickListener onClick) {

		// The id must resolve to a view; a null view reaches setOnClickListener in DialogFactory
		// and throws.
		final View view = findViewById(id);

		DialogFactory.setClickListener(view, onClick);
	}
	
	@Override
	public View findViewById(int id) {
    	
		View v = null;
		
		// Ids -1 and 0 are never looked up: the result is null and a stack trace is printed for
		// the caller.
		if(id == -1) {
			Logger.error("id is -1");
			new Exception().printStackTrace();
		} else if(id == 0) {
			Logger.error("id is 0");
			new Exception().printStackTrace();
		} else {
			v = super.findViewById(id);
			
			if(v == null) {
				new Exception().printStackTrace();
				// getResourceName needs a real resource id; for an id that is not one it throws
				// Resources.NotFoundException instead of logging.
				Logger.error("has not " + getResources().getResourceName(id) + " in the " + this.getClass().getSimpleName());
		    }
		}
		
		return v;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.trace(requestCode, resultCode);
		Logger.trace(data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	@TargetApi(value = Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.log(getClass().getSimpleName());
		
		super.onCreate(savedInstanceState);
		

		// These fields are set after super.onCreate and before parseExtra, so parseIntent can
		// already use context and resources.
		baseActivity = this;
		this.context = this;
		
		resources = context.getResources();
		window = getWindow();

		// window must be assigned first, since keepScreenOn works on it.
		if(SCREEN) {
			keepScreenOn();
		}

		decorView = getWindow().getDecorView();
		
		// Registration here is paired with deleteObserver in onDestroy, so the shared notifier no
		// longer holds a destroyed activity.
		AppExitNotifier.getInstance().addObserver(this);

		LifecycleNotifier.getInstance().dispatchEvent(LifecycleNotifier.LifecycleEvent.onCreate.withActivity(this));
		
		this.parseExtra();
	}

	@Override
	protected void onDestroy() {
		Logger.log(this.getClass().getSimpleName());
		super.onDestroy();
		
		LifecycleNotifier.getInstance().dispatchEvent(LifecycleNotifier.LifecycleEvent.onDestroy.withActivity(this));
		
		
		AppExitNotifier.getInstance().deleteObserver(this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		LifecycleNotifier.getInstance().dispatchEvent(LifecycleNotifier.LifecycleEvent.onPause.withActivity(this));
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Runs after the subclass has set its content view in onCreate; the first load goes
		// through reload, which clears before it loads.
		initViews();
		initListeners();
		initData();
		this.loadOnce();
		this.reload();
		this.updateUI();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LifecycleNotifier.getInstance().dispatchEvent(LifecycleNotifier.LifecycleEvent.onRestart.withActivity(this));
		
		// Cancels the current dialog, if any, when the activity comes back from stopped.
		cancelDialog();
	}

	/**
	 * Rebuilds each managed view's tag Bundle from the keys saved with its resource name and "#" as
	 * prefix. It is the reverse of onSaveInstanceState. Example: a tag key "v" on view
	 * "pkg:id/name" was saved as "pkg:id/name#v", and cutting the prefix gives back "v". Every
	 * listed id must still have a view in the restored layout.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState == null) {
			return;
		}

		final ArrayList<Integer> ids = savedInstanceState.getIntegerArrayList("managedViewIds");
		final Set<String> keySet = savedInstanceState.keySet();
		managedViews.clear();

		// Each id read from the bundle must still map to a view here, since findViewById(id) is
		// dereferenced.
		for (Integer id : ids) {
			final String resourceName = resources.getResourceName(id) + "#";
			Bundle tag = null;

			for (String key : keySet) {
				// The trailing "#" in the prefix keeps "pkg:id/name" from matching keys saved for
				// a view named "pkg:id/name2".
				if (key.startsWith(resourceName)) {
					String string = savedInstanceState.getString(key);
					key = key.substring(resourceName.length());

					// A view whose name matches no key gets a null tag.
					if (tag == null) {
						tag = new Bundle();
					}
					tag.putString(key, string);
				}
			}

			findViewById(id).setTag(tag);

			managedViews.add(findViewById(id));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		LifecycleNotifier.getInstance().dispatchEvent(LifecycleNotifier.LifecycleEvent.onResume.withActivity(this));
	}

	/**
	 * Only views whose tag is a Bundle are saved, and each value is read with getString, so only
	 * String values come back. managedViews is kept for later saves; onRestoreInstanceState
	 * empties and refills it.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		ArrayList<Integer> ids = new ArrayList<Integer>();

		for (View v : managedViews) {
			final String resourceName = resources.getResourceName(v.getId()) + "#";

			final Object tag = v.getTag();

			if (tag instanceof Bundle) {
				Bundle bundle = (Bundle) tag;
				
				final Set<String> keySet = bundle.keySet();

				for (String key : keySet) {
					outState.putString(resourceName + key, bundle.getString(key));
				}

				// Only views with a Bundle tag are listed, so restore visits just those ids.
				ids.add(v.getId());
			}
		}

		outState.putIntegerArrayList("managedViewIds", ids);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleNotifier.getInstance().dispatchEvent(LifecycleNotifier.LifecycleEvent.onStart.withActivity(this));
	}

	@Override
	protected void onStop() {
		super.onStop();
		LifecycleNotifier.getInstance().dispatchEvent(LifecycleNotifier.LifecycleEvent.onStop.withActivity(this));
		
		// Cancels the current dialog and then dismisses every tracked one, leaving the dialogs
		// list empty.
		cancelDialog();
		dismissDialogs();
	}
	
	/**
	 * Filled by showDialog, showTDialog, showList, showDatePicker and showTimePicker; the progress
	 * and indicator dialogs are kept in their own fields instead.
	 */
	protected ArrayList<Dialog> dialogs = new ArrayList<Dialog>();

	private Dialog currentDialog;
	private void cancelDialog() {
		
		// Resets the dismissed flag on each call, even when no current dialog is set.
		dismissed = false;
		if(currentDialog != null) {
			
			currentDialog.cancel();
		}
	}
	
	private boolean dismissed;
	
	protected CharSequence resolveText(Object value) {
		// Same conversion as DialogFactory.toText: CharSequence as is, Integer as a string
		// resource, null as null, else toString.
		return DialogFactory.toText(context, value);
	}
	
	@Override
    public void startActivityForResult(Intent intent, int requestCode) {
		
		// intent must not be null; getComponent is null for an intent without an explicit
		// component and is logged as such.
		Logger.log(this.getClass(), intent.getComponent(), requestCode);

		super.startActivityForResult(intent, requestCode);
	}
	
	public Fragment fragmentReplace(int layoutId, Class<?> fragmentClass) {
		Fragment ft;
		
		try {
			// The class must be a Fragment subclass with an accessible no-argument constructor;
			// instantiation errors are printed and null is returned, while a non-Fragment class
			// throws ClassCastException.
			ft = (Fragment) fragmentClass.newInstance();
			FragmentTransaction mft = getSupportFragmentManager().beginTransaction();
			
			// Not added to the back stack, so Back does not restore the previous fragment; commit
			// schedules the change rather than applying it at once.
			mft.replace(layoutId, ft).commit();
			
			return ft;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	public Fragment fragmentReplaceBack(int layoutId, Class<?> fragmentClass) {
		Fragment ft;
		
		try {
			ft = (Fragment) fragmentClass.newInstance();
			FragmentTransaction mft = getSupportFragmentManager().beginTransaction();
			
			// addToBackStack(null) lets Back undo the replacement and bring back the previous
			// fragment.
			mft.replace(layoutId, ft).addToBackStack(null).commit();
			
			return ft;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
