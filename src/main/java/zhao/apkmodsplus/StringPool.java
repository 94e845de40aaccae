/*
 * Loads one resource file (resource table, binary XML, dex, APK, SQLite database, or anything else
 * treated as ELF), lists its strings in a paged editor, and lets them be searched, filtered,
 * edited and saved. onCreate binds the views, then open(String) picks a FileType from the path's
 * extension and passes SharedState.stream, or a new FileInputStream, to FileLoadTask or
 * ResourceTask. listHolder holds parallel lists (texts, flags, keys, and for dex also pending)
 * that every method indexes by the same absolute row number; a non-empty flag marks an edited row.
 * writeDexString and writeELFString send the result either to a file or to ArchiveManager.data,
 * depending on SharedState.fromArchive, and onActivityResult with request code 9 starts the reload
 * or save tasks.
 */
package zhao.apkmodsplus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.method.DigitsKeyListener;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.ReferenceType;
import org.jf.dexlib2.iface.ClassDef;
import org.jf.dexlib2.iface.DexFile;
import org.jf.dexlib2.iface.Method;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.iface.instruction.ReferenceInstruction;
import org.jf.dexlib2.iface.reference.StringReference;
import org.jf.dexlib2.rewriter.DexRewriter;
import org.jf.dexlib2.writer.io.MemoryDataStore;
import org.jf.dexlib2.writer.pool.DexPool;
import org.jf.util.StringUtils;
import zhao.apkmodsplus.translate.TranslateSettingsDialog;
import zhao.apkmodsplus.adapter.PagedEditor;
import zhao.apkmodsplus.Utils.AppPrefs;
import zhao.apkmodsplus.Utils.CheckedStateCallback;
import zhao.apkmodsplus.Utils.ZipManager;
import zhao.apkmodsplus.Utils.resource.ApkRewriter;

public class StringPool extends Activity {
	public FileListViewHolder viewHolder;
	public ListHolder listHolder;
	public PagedEditor mAdapter;
	LinearLayout layout_item;
	private ScrollView mScrollView;
	/**
	 * One bit per row of the current page; unSelectedAll clears it when it is not null.
	 */
	BitSet isChecked;
	/**
	 * fileSrc is the "resourceFile" path that saving writes back to; dictName is read from the
	 * intent only for .db files.
	 */
	String fileSrc, dictName;
	/**
	 * Passed to ZipSaveTask together with fileSrc when an APK holding several XML files is saved.
	 */
	String mCurrentXml;
	// The ELF section the rows were listed from; the group selector may already name the next one.
	String mCurrentSection;
	/**
	 * Set by addItem and removeItem; onBackPressed checks it together with checkChanged before
	 * leaving.
	 */
	public boolean  isChanged;
	protected CheckedStateCallback ckCallBack = new CheckedStateHandler(this);
	/**
	 * Static, so it outlives the activity; it is set to true only when the user backs out with no
	 * unsaved edits.
	 */
	public static boolean isNormallyExit;
	boolean onlyRead;
	public FileType type;
	ApkRewriter mAndRes;
	ZipManager zipTool;
	private View mContextView;
	/**
	 * Absolute row index of the last search hit, or -1 when there is none yet.
	 */
	private int searched_pos = -1;
	/**
	 * Maps each original dex string to its replacement; writeDexString fills it and
	 * DexStringRewriter reads it during saveDexFile.
	 */
	private final HashMap<String, String> dexStrings = new HashMap<String, String>();
	private View.OnClickListener MyOnClickListener = new BrowserToolbarClickListener(
			this);

	/**
	 * Undoes stringFilter: it clears the blue mark and the "filtered" tag, and passing a null list
	 * makes the adapter show every row again.
	 */
	final void cancelStringFilter() {
		viewHolder.arrowIcon.setBackgroundColor(Color.TRANSPARENT);
		viewHolder.arrowIcon.setTag(null);
		mAdapter.setFilter((List<Integer>) null);
	}

	/**
	 * Returns true on the first non-empty flag, meaning at least one row was edited; an empty
	 * flags list gives false.
	 */
	final boolean checkChanged() {
		boolean result = false;
		for (String s : listHolder.flags)
			if (!s.equals("")) {
				result = true;
				break;
			}
		return result;
	}

	/**
	 * Resets the SharedState statics as well as this activity's fields, so a later instance does
	 * not pick up this file's stream or archive mode.
	 */
	private void clearAll() {
		viewHolder = null;
		listHolder = null;
		mAndRes = null;
		layout_item = null;
		fileSrc = null;
		isChanged = false;
		SharedState.stream = null;
		SharedState.multiAxml = false;
		SharedState.fromArchive = false;
	}

	public static void filterDexString(Method code,
			HashMap<String, Object> allStringIds) {
		// Methods without an implementation are skipped. Only Format21c and Format31c instructions
		// whose reference is a string are collected.
		if (code.getImplementation() != null) {
			for (Instruction ins : code.getImplementation().getInstructions()) {
				switch (ins.getOpcode().format) {
				case Format21c:
				case Format31c:
					switch (ins.getOpcode().referenceType) {
					case ReferenceType.STRING:
						// The map is used only as a set (every value is null), so a string used by
						// many instructions is listed once; the map's iteration order later
						// decides the row order.
						allStringIds.put(((StringReference) ((ReferenceInstruction) ins)
								.getReference()).getString(), null);
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Appends one empty flag per text, and one empty key when isRedrawing, so lists that start
	 * empty end up as long as texts, which the search, filter and dex-save code index in parallel.
	 */
	final void initList(boolean isRedrawing) {
		for (int i = 0; i < listHolder.texts.size(); i++) {
			listHolder.flags.add("");
			if (isRedrawing)
				listHolder.keys.add("");
		}
	}

	private void initOthers() {
		listHolder = new ListHolder(this);
		viewHolder = new FileListViewHolder(this);
		viewHolder.groupView = (TextView) findViewById(R.id.s280);
		viewHolder.configView = (TextView) findViewById(R.id.j281);
		viewHolder.folderIcon = (ImageView) findViewById(R.id.t277);
		viewHolder.arrowIcon = (ImageView) findViewById(R.id.y279);
		viewHolder.typeIcon = (ImageView) findViewById(R.id.r278);
		viewHolder.nameView = (TextView) findViewById(R.id.t274);
		viewHolder.iconView = (ImageView) findViewById(R.id.c275);
		viewHolder.checkIcon = (ImageView) findViewById(R.id.o276);
		// Must come after the findViewById calls, because setListener dereferences each of these
		// views.
		setListener();
	}

	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	private void initViews() {
		// getActionBar exists only from API 11, hence the version check before the null check.
		if (android.os.Build.VERSION.SDK_INT >= 11)
			if (getActionBar() != null)
				getActionBar().setDisplayHomeAsUpEnabled(true);
		layout_item = (LinearLayout) findViewById(R.id.u273);
		mScrollView = (ScrollView) findViewById(R.id.k272);
	}

	/**
	 * Dex input goes to ResourceTask, and every other type to FileLoadTask; the catch covers an
	 * OutOfMemoryError raised by execute itself.
	 */
	private void open(InputStream src, FileType type) {
		this.type = type;
		if (type != FileType.DEX) {
			AsyncTask<InputStream, Integer, Object> fileTask = new FileLoadTask(
					this, type);
			try {
				fileTask.execute(src);
			} catch (OutOfMemoryError e) {
				BaseActivity.showMessage(this, getString(R.string.o379)).show();
			}
		} else
			new ResourceTask(this, type).execute(src);
	}

	/**
	 * The extension test is case-sensitive, and anything unmatched falls through to ELF, so
	 * "libx.so" and also "A.DEX" are opened as ELF; SharedState.stream, when set, is used instead
	 * of opening the path.
	 */
	private void open(String src) throws FileNotFoundException {
		fileSrc = src;
		if (src.endsWith(".arsc")) {
			if (SharedState.stream != null)
				open(SharedState.stream, FileType.ARSC);
			else
				open(new FileInputStream(src), FileType.ARSC);
		} else if (src.endsWith(".xml")) {
			if (SharedState.stream != null)
				open(SharedState.stream, FileType.AXML);
			else
				open(new FileInputStream(src), FileType.AXML);
		} else if (src.endsWith(".dex")) {
			if (SharedState.stream != null)
				open(SharedState.stream, FileType.DEX);
			else
				open(new FileInputStream(src), FileType.DEX);
		} else if (src.endsWith(".apk")) {
			SharedState.multiAxml = true;
			if (SharedState.stream != null)
				open(SharedState.stream, FileType.MULTI_AXML);
			else
				open(new FileInputStream(src), FileType.MULTI_AXML);
		} else if (src.endsWith(".db")) {
			// A database is opened by passing the path string itself, not a stream, to
			// ResourceTask.
			type = FileType.DATABASE;
			new ResourceTask(this, type).execute(src);
			dictName = this.getIntent().getStringExtra("dictName");
		} else {
			if (SharedState.stream != null)
				open(SharedState.stream, FileType.ELF);
			else
				open(new FileInputStream(src), FileType.ELF);
		}
	}

	/**
	 * The stream must hold, in order, the FileType name, the ListHolder and then, except for DEX
	 * and ELF, an ApkRewriter; the file is closed in finally even when a read fails.
	 */
	final void openInstanceFile(String path) throws IOException,
			ClassNotFoundException {
		FileInputStream is = new FileInputStream(path);
		try {
			ObjectInputStream ois = new ObjectInputStream(is);
			type = FileType.valueOf((String) ois.readObject());
			System.out.println("type==" + type.toString());
			listHolder = (ListHolder) ois.readObject();
			for (String item : listHolder.texts)
				System.out.println("list==" + item);
			if (type != FileType.DEX && type != FileType.ELF)
				mAndRes = (ApkRewriter) ois.readObject();
		} finally {
			is.close();
		}
	}

	/**
	 * Each class in indexMap, filled by readDexString, is passed through DexStringRewriter and
	 * interned into a new DexPool, so dexStrings must already hold the replacements when this
	 * runs.
	 */
	private void saveDexFile(String path) throws IOException {
		DexPool out = new DexPool(Opcodes.getDefault());
		DexRewriter rewriter = new DexRewriter(new DexStringRewriter(dexStrings));
		for (Map.Entry<String, ClassDef> entry : listHolder.indexMap
				.entrySet())
			out.internClass(rewriter.getClassDefRewriter().rewrite(entry.getValue()));
		// serialize the dex into memory before writing it out
		MemoryDataStore store = new MemoryDataStore();
		out.writeTo(store);
		byte[] newfile = store.getData();
		// When SharedState.fromArchive is set, the bytes go to ArchiveManager.data and path is ignored.
		// writeELFString follows the same rule.
		if (!SharedState.fromArchive) {
			// Copies the bytes in 2048-byte chunks; for example, 5000 bytes are written as 2048,
			// 2048 and 904.
			byte[] buffer = new byte[2048];
			ByteArrayInputStream bais = new ByteArrayInputStream(newfile);
			OutputStream os = new FileOutputStream(path);
			try {
				while (true) {
					int count = bais.read(buffer);
					if (count == -1)
						break;
					os.write(buffer, 0, count);
				}
			} finally {
				os.close();
			}
			bais.close();
		} else {
			ArchiveManager.data = newfile;
		}
	}

	@SuppressLint("DefaultLocale")
	final void searchString(String target, boolean searchById, boolean init) {
		if (init)
			searched_pos = -1;
		// Absolute index of the first row on the current page; for example, page 3 with 50 items
		// per page gives 100.
		int findex = (mAdapter.getCurrentPage() - 1) * mAdapter.getItemsPerPage();
		// The first search starts at findex, the first item of the current page; later searches
		// start one past searched_pos, the last hit. For example, a hit at 107 starts the next
		// search at 108.
		int i = searched_pos >= 0 ? searched_pos + 1 : findex;
		while (i < listHolder.texts.size()) {
			if (searchById ? listHolder.keys.get(i).trim().toLowerCase()
					.contains(target.trim().toLowerCase()) : listHolder.texts
					.get(i).trim().toLowerCase()
					.contains(target.trim().toLowerCase()))
				break;
			i++;
		}
		if (i >= listHolder.texts.size())
			i = -1;
		// A repeated search with no further hit keeps the previous hit, so a single hit at 107 is
		// focused again; only a fresh search with no hit shows the toast.
		if (i == -1 && !init)
			i = searched_pos;
		if (i != -1) {
			// Turns the absolute index back into a page and a row within it, then scrolls by row
			// times the fixed item height.
			int page = mAdapter.pageOf(i);
			mAdapter.setPage(viewHolder.nameView, page);
			int row = mAdapter.positionInPage(i);
			mScrollView.scrollTo(0, row * mAdapter.itemHeight);
			mAdapter.focusEditor(row);
			searched_pos = i;
		} else
			Toast.makeText(this, R.string.q389, Toast.LENGTH_LONG).show();
	}

	final void saveSearchOptions(String lastSearched, CheckBox searchById) {
		// Empty search text only shows a toast, and nothing is stored.
		if (lastSearched.equals("")) {
			Toast.makeText(this, R.string.z391, Toast.LENGTH_LONG).show();
		} else {
			AppPrefs.setLastSearched(this, lastSearched);
			AppPrefs.setSearchById(this, searchById.isChecked());
		}
	}

	private void setListener() {
		viewHolder.groupView.setOnClickListener(MyOnClickListener);
		viewHolder.configView.setOnClickListener(MyOnClickListener);
		viewHolder.folderIcon.setOnClickListener(MyOnClickListener);
		viewHolder.arrowIcon.setOnClickListener(MyOnClickListener);
		viewHolder.typeIcon.setOnClickListener(MyOnClickListener);
		viewHolder.checkIcon.setOnClickListener(MyOnClickListener);
		viewHolder.iconView.setOnClickListener(MyOnClickListener);
	}

	@SuppressLint("InflateParams")
	final void showAddDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.s55, null);
		final EditText name = (EditText) view.findViewById(R.id.s182);
		final EditText value = (EditText) view.findViewById(R.id.c183);
		// AddItemClickListener gets both fields; in the end addItem puts the new row at the top of
		// the lists.
		new AlertDialog.Builder(this).setTitle(R.string.s55).setView(view)
				.setPositiveButton(R.string.p318,
						new AddItemClickListener(this, name, value))
				.setNegativeButton(R.string.h186, null).create().show();
	}

	final void showGotoDialog() {
		final EditText indexEdit = new EditText(this);
		indexEdit.setHint(R.string.i309);
		// Only digits can be typed, so the index entered for going to a row is never negative.
		indexEdit.setKeyListener(DigitsKeyListener
				.getInstance("0123456789"));
		new AlertDialog.Builder(this).setTitle(R.string.y310)
				.setView(indexEdit)
				.setPositiveButton(R.string.p318, new IndexEditClickListener(this, indexEdit))
				.setNegativeButton(R.string.h186, null).create().show();
	}

	private void showSaveDialog() {
		// Shown by onBackPressed when there are unsaved edits; the two listeners decide whether to
		// save or discard.
		new AlertDialog.Builder(this).setTitle(R.string.z319)
				.setMessage(R.string.d339)
				.setPositiveButton(R.string.p318, new SaveChangesClickListener(this))
				.setNegativeButton(R.string.h186, new CancelClickListener(this))
				.create().show();
	}

	final void showSaveDictDialog(final boolean fromSelect) {
		// Both listeners receive fromSelect, so whether the dictionary manager is opened or the
		// data is reloaded, each knows how it was reached.
		new AlertDialog.Builder(this)
				.setTitle(R.string.z319)
				.setMessage(R.string.s442)
				.setPositiveButton(R.string.p318,
						new OpenDictManagerClickListener(this, fromSelect))
				.setNegativeButton(R.string.h186, new ReloadClickListener(this, fromSelect))
				.create().show();
	}

	@SuppressLint("InflateParams")
	final void showSearchDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.b72, null);
		final EditText lastSearchedEdit = (EditText) view
				.findViewById(R.id.n268);
		final String searchedTxt = AppPrefs.getLastSearched(this);
		lastSearchedEdit.setText(searchedTxt);
		final CheckBox searchById = (CheckBox) view.findViewById(R.id.a269);
		searchById.setChecked(AppPrefs.isSearchById(this));
		// The positive button runs a search and the negative one applies a filter; the search
		// listener also gets the previously stored text.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.g387) + "&" + getString(R.string.c388))
				.setView(view)
				.setPositiveButton(R.string.c388, new SearchDialogOkListener(this, lastSearchedEdit, searchById, searchedTxt))
				.setNegativeButton(R.string.g387, new FilterDialogOkListener(this, lastSearchedEdit, searchById)).create().show();
	}

	@SuppressLint("DefaultLocale")
	final void stringFilter(String text, boolean searchById) {
		List<Integer> newFilter = new ArrayList<Integer>();
		int id = 0;
		for (String txt : searchById ? listHolder.keys : listHolder.texts) {
			if (txt.trim().toLowerCase()
					.contains(text.trim().toLowerCase()))
				newFilter.add(id);
			id++;
		}
		mAdapter.setFilter(newFilter);
		viewHolder.arrowIcon.setBackgroundColor(Color.BLUE);
		viewHolder.arrowIcon.setTag("filtered");
	}

	/**
	 * orig goes to texts and txt to keys, both at index 0 alongside an empty flag, so every
	 * existing row moves down by one and the lists stay parallel; for dex files, texts then
	 * becomes longer than pending and writeDexString throws.
	 */
	public void addItem(String txt, String orig) {
		listHolder.texts.add(0, orig);
		listHolder.flags.add(0, "");
		listHolder.keys.add(0, txt);
		mAdapter.redraw();
		mAdapter.updatePageLabel(viewHolder.nameView, mAdapter.getCurrentPage());
		isChanged = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			boolean isRes = data.getBooleanExtra("getTask", false);
			switch (requestCode) {
			case 9:
				if (isRes) {
					new ResourceTask(this, SharedState.multiAxml ? FileType.MULTI_AXML : type)
					.execute(viewHolder.groupView.getText().toString(),
							viewHolder.configView.getText().toString(),
							data.getStringExtra("dictPath"));
				} else {
					if (SharedState.multiAxml) {
						new ZipSaveTask(this).execute(fileSrc, mCurrentXml, data.getStringExtra("dictPath"));
					} else {
						File original = new File(fileSrc);
						// The original file is moved aside to fileSrc plus ".bak" before
						// FileSaveTask writes the new content to fileSrc.
						original.renameTo(new File(fileSrc + ".bak"));
						original.delete();
						new FileSaveTask(this).execute(fileSrc, data.getStringExtra("dictPath"));
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (isChanged || checkChanged())
			showSaveDialog();
		else {
			setResult(Activity.RESULT_CANCELED, getIntent());
			finish();
			isNormallyExit = true;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		TextView txt = (TextView) mContextView;
		int itemId = (Integer) txt.getTag();
		int realId = mAdapter.getPageOffset() + itemId;
		switch (item.getItemId()) {
		case 0:
			if (type == FileType.DATABASE) {
				this.removeItem(realId);
			} else {
				new TranslateSettingsDialog(listHolder.texts, listHolder.flags, false, this, null).show(realId);
			}
			break;
		case 1:
			((ClipboardManager)getSystemService(CLIPBOARD_SERVICE)).setText(txt.getText());
			break;	
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView, so the layout is inflated
		// with that theme.
		if (AppPrefs.getTheme(this).equals("theme_old"))
			MainSettings.setTheme(this, true);
		else
			MainSettings.setTheme(this, false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v75);
		setTitle(R.string.f380);
		initOthers();
		initViews();
		try {
			// A FileNotFoundException from open is caught here as an IOException; the message
			// dialog finishes the activity once it is dismissed.
			open(this.getIntent().getStringExtra("resourceFile"));
		} catch (IOException e) {
			Dialog dialog = BaseActivity.showMessage(this, e.toString());
			dialog.setOnDismissListener(new FinishOnDismissListener(this));
			dialog.show();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Remembered so onContextItemSelected can read the tag of the row that was long-pressed;
		// the item ids 0 and 1 match that method's switch.
		mContextView = v;
		if (type == FileType.DATABASE) {
			menu.add(0, 0, 0, getString(R.string.a82));
		} else {
			menu.add(0, 0, 0, getString(R.string.l76));
		}
		menu.add(0, 1, 1, getString(R.string.x322));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, so the shared static state is reset when this screen goes
		// away.
		clearAll();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * pending gets each raw string and allStrings gets its escaped form at the same position, and
	 * writeDexString relies on these lists lining up row by row.
	 */
	public void readDexString(List allStrings, DexFile dexIn) {
		HashMap<String, Object> allStringIds = new HashMap<String, Object>();
		listHolder.indexMap = new HashMap<String, ClassDef>();
		for (ClassDef cls : dexIn.getClasses()) {
			String clsDesc = cls.getType();
			clsDesc = clsDesc.substring(1, clsDesc.length() - 1); // strip the first and last character
			// For example, type "Lcom/a/B;" is stored under "com/a/B".
			listHolder.indexMap.put(clsDesc, cls);
			if (cls == null) {
				continue;
			}
			for (Method dm : cls.getDirectMethods()) {
				filterDexString(dm, allStringIds);
			}
			for (Method vm : cls.getVirtualMethods()) {
				filterDexString(vm, allStringIds);
			}
		}
		listHolder.pending = new ArrayList<String>();
		for (String sid : allStringIds.keySet()) {
			listHolder.pending.add(sid);
			allStrings.add(StringUtils.escapeString(sid));
		}
	}

	/**
	 * Removes the same index from all three lists so they stay aligned; later rows move up by one.
	 */
	public void removeItem(int id) {
		listHolder.texts.remove(id);
		listHolder.flags.remove(id);
		listHolder.keys.remove(id);
		mAdapter.redraw();
		mAdapter.updatePageLabel(viewHolder.nameView, mAdapter.getCurrentPage());
		isChanged = true;
	}

	public void unSelectedAll() {
		if (isChecked != null) {
			int id = 0;
			// Clears bits 0 up to the number of rows on the current page, which makes the bits
			// positions within the page rather than absolute rows.
			for (int i = 0; i < mAdapter.itemsOnCurrentPage(); i++)
				isChecked.set(id++, false);
			mAdapter.refresh();
		}
	}

	@SuppressLint("DefaultLocale")
	public void writeDexString(String out, SQLiteDatabase... dbs)
			throws IOException {
		if (listHolder.texts.size() == listHolder.pending.size()) {
			int count = 0;
			for (String str : listHolder.pending) {
				String flag = listHolder.flags.get(count);
				String text = listHolder.texts.get(count++);
				if (flag.equals("")) {
					dexStrings.put(str, DexStringRewriter.unescape(text));
				} else {
					dexStrings.put(str, DexStringRewriter.unescape(flag));
					if (dbs[0] != null) { // db != null
						ContentValues initialValues = new ContentValues();
						initialValues.put("word", text.toLowerCase());
						initialValues.put("explain", flag);
						dbs[0].insert("Words", null, initialValues);
					}
				}
			}
			saveDexFile(out);
		} else {
			// Reached when rows were added or removed after loading, so texts no longer lines up
			// with pending.
			throw new IOException("strings length != stringIds length");
		}
	}

	@SuppressLint("DefaultLocale")
	public void writeELFString(String out, SQLiteDatabase... dbs)
			throws IOException {
		// Rows listed from "rodata" go to elfEditor.strSection; any other section to
		// elfEditor.dynstrSection.
		if ("rodata".equals(mCurrentSection)) {
			mAndRes.elfEditor.writeStrings(listHolder.texts, listHolder.flags, mAndRes.elfEditor.strSection, dbs);
		} else {
			mAndRes.elfEditor.writeStrings(listHolder.texts, listHolder.flags, mAndRes.elfEditor.dynstrSection, dbs);
		}
		if (SharedState.fromArchive) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			mAndRes.elfEditor.write(bos);
			bos.close();
			ArchiveManager.data = bos.toByteArray();
		} else {
			OutputStream os = new FileOutputStream(out);
			try {
				mAndRes.elfEditor.write(os);
			} finally {
				os.close();
			}
		}
	}
}
