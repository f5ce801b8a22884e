/*
 * Builds the form that adds or edits a room control or a quick button, taking the target id, type
 * and room from the hosting activity's intent. initData loads a stored entity and picks the radio
 * tab from its data. initViews then fills the spinner for that tab, and the spinner's selection
 * callback copies the chosen entry into button and, only on the first selection, restores the
 * stored name and icon. Radio tabs reload the spinner or switch to free text, and the two pickers
 * return an icon path or a built-in icon index through onActivityResult. On OK, saveButton
 * validates the input, saveSelect updates the stored entity or creates a new one, and the activity
 * finishes with RESULT_OK.
 */
package com.obrinia.laitesmarthome.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.obrinia.laitesmarthome.BaseActivity;
import com.obrinia.laitesmarthome.BaseFragment;
import com.obrinia.laitesmarthome.LocalConfig;
import com.obrinia.laitesmarthome.R;
import com.obrinia.laitesmarthome.activity.ActivitySelectControlsBg;
import com.obrinia.laitesmarthome.adapter.SpinnerButtonAdapter;
import com.obrinia.laitesmarthome.dao.SmartHomeDao;
import com.obrinia.laitesmarthome.entity.ButtonEntity;
import com.obrinia.laitesmarthome.entity.ControlsEntitry;
import com.obrinia.laitesmarthome.entity.QuickButton;
import com.obrinia.laitesmarthome.socket.AsyncLoadImager;
import com.obrinia.laitesmarthome.util.ControlsType;
import com.obrinia.laitesmarthome.util.FileUtils;
import com.obrinia.laitesmarthome.util.ResourcesUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 添加控件
 */
public class AddControlsFragment extends BaseFragment implements
	RadioGroup.OnCheckedChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
 /**
  * Request code for the gallery pick that onActivityResult turns into picturePath.
  */
 private static int RESULT_LOAD_IMAGE = 1;
 /**
  * Request code for ActivitySelectControlsBg, whose result carries the chosen built-in icon index.
  */
 private final int SELEFT_BG = 22;
 @ViewInject(R.id.cb_seting_size)
 private CheckBox mCBSize;
 @ViewInject(R.id.cb_quick)
 private CheckBox mCBQuick;
 @ViewInject(R.id.et_width)
 private EditText mETWidth;
 @ViewInject(R.id.et_height)
 private EditText mETHeigth;
 @ViewInject(R.id.ll_seting_size)
 private LinearLayout mLlSetingSize;

 /**
  * Zero-based index of the built-in button image. The drawable looked up is button_img plus
  * index+1, so the default 32 shows button_img33. The index is saved with the control as its
  * number.
  */
 private int currentIcon = 32;

 /**
  * Spinner entry currently chosen; its data becomes the saved net or preset data unless the custom
  * tab is checked.
  */
 private ButtonEntity button;

 @ViewInject(R.id.et_button_name)
 private EditText mETButtonName;

 @ViewInject(R.id.rg)
 private RadioGroup mRG;

 @ViewInject(R.id.sp_list)
 private Spinner mSButtons;

 @ViewInject(R.id.bt_ok)
 private Button mBtOk;

 @ViewInject(R.id.bt_browse_bg)
 private Button mBTBrowse;

 @ViewInject(R.id.bt_cancle)
 private Button mBTCancle;

 @ViewInject(R.id.rb_wireless)
 private RadioButton mRbWireless;

 @ViewInject(R.id.rb_relay)
 private RadioButton mRbrelay;

 @ViewInject(R.id.rb_scenario)
 private RadioButton mRbScenario;

 @ViewInject(R.id.rb_conditions)
 private RadioButton mRbConditions;

 @ViewInject(R.id.rb_custom)
 private RadioButton mRbCustom;

 @ViewInject(R.id.et_custom)
 private EditText mETCustom;

 /**
  * Entries of the current radio tab; positions match the spinner adapter, so onItemSelected
  * indexes this list directly.
  */
 private List<ButtonEntity> list;

 /**
  * Gallery file path saved as the icon; empty means nothing was picked, which lets initButtonName
  * fall back to the stored icon.
  */
 private String picturePath = "";

 /**
  * One-shot guard so the stored name and icon are restored only on the first spinner selection,
  * not on later choices by the user.
  */
 private boolean isInit = false;

 /**
  * Stored id of the edited entry, -1 when adding.
  */
 private int id;

 /**
  * ControlsType.BUTTON or QUICJ when editing; any other value, including the -1 default, takes the
  * create path in saveSelect.
  */
 private int type;

 private int roomID;

 /**
  * Tab code "1" to "4" used to query spinner entries; entries of type 5 are shown under "3".
  */
 private String dataType = "1";

 private SmartHomeDao dao;

 /**
  * Stored net or preset data of the edited entry; a leading "+" marks free text typed on the
  * custom tab.
  */
 private String data = null;

 /**
  * Set when the stored data names a list entry, so initMySpinner selects that entry instead of
  * leaving the default.
  */
 private boolean preselect = false;

 @ViewInject(R.id.iv_icon)
 private ImageView mIVIcon;

 private ControlsEntitry mButtonEntitry;

 private QuickButton mQucikEntity;

 private LocalConfig mlConfig;

 private float mCurrentPosX;

 private float mCurrentPosY;

 private float mPosX;

 private float mPosY;

 @Override
 public View onCreateView(LayoutInflater inflater, @Nullable
 ViewGroup container, @Nullable
 Bundle savedInstanceState) {
  return inflater.inflate(R.layout.add_controls_fragment, null);
 }

 @Override
 public void onViewCreated(View view, Bundle savedInstanceState) {
  super.onViewCreated(view, savedInstanceState);

  mlConfig = LocalConfig.getInstance();
  id = getActivity().getIntent().getIntExtra("id", -1);
  type = getActivity().getIntent().getIntExtra("type", -1);
  roomID = getActivity().getIntent().getIntExtra("room_id", -1);
  dao = SmartHomeDao.getInstantiation(getActivity());
  // The checkbox listeners are registered before initData, so its setChecked calls also enable the
  // size inputs or hide the size row.
  mCBQuick.setOnCheckedChangeListener(this);
  mCBSize.setOnCheckedChangeListener(this);
  // initData must run before initViews because it sets dataType and preselect, which decide which
  // list is loaded and which entry is selected.
  initData();
  initViews();
  initEvents();
 }

 /**
  * Loads the list for dataType and takes its first entry as the default choice, so the query must
  * return at least one entry. The radio listener is attached only here, after initData has checked
  * a tab, so that check does not reload the list. The icon shows a bundled drawable when one
  * exists, else the file FileUtils gives for the same number.
  */
 protected void initViews() {
  // The scenario tab lists types 3 and 5 together, as onCheckedChanged loads it.
  list = "3".equals(dataType) ? dao.queryButtonEntity("3", "5")
    : dao.queryButtonEntity(dataType);
  button = list.get(0);
  initMySpinner();
  mRG.setOnCheckedChangeListener(this);
  int index = ResourcesUtils.getIndentifyByName(getActivity(), "button_img"
    + (currentIcon + 1));
  if (index != 0) {
   mIVIcon.setImageResource(index);
  } else {
   AsyncLoadImager.LoadLocaImager(
     FileUtils.getButtonBackgroundPath(currentIcon + 1), mIVIcon,
     getActivity());
  }
 }

 /**
  * 初始化按钮数据
  */
 private void initButtonName() {
  // When editing a control, the stored name replaces the one the spinner just wrote, a freshly
  // picked picture wins over the stored icon, and the quick checkbox is locked so the entry cannot
  // switch kind.
  if (id >= 0 && this.type == ControlsType.BUTTON && !isInit) {
   mButtonEntitry = dao.queryControlsById(id);
   mETButtonName.setText(mButtonEntitry.getButton_name());
   if (picturePath == null || "".equals(picturePath)) {
    picturePath = mButtonEntitry.getButton_icon();
   }
   isInit = true;
   mCBQuick.setClickable(false);

  }
  // Same restore for a quick button, which also forces the quick checkbox on before locking it.
  if (id >= 0 && this.type == ControlsType.QUICJ && !isInit) {
   mQucikEntity = dao.queryQucikById(id);
   mETButtonName.setText(mQucikEntity.getButtonName());
   if (picturePath == null || "".equals(picturePath)) {
    picturePath = mQucikEntity.getIcon();
   }
   mCBQuick.setChecked(true);
   isInit = true;
   mCBQuick.setClickable(false);
  }

 }

 /**
  * Reads the edited entity and its data; size fields and icon index exist only for controls. Data
  * starting with "+" selects the custom tab and fills the text field with the data with "+"
  * removed. Other data is mapped by dao.findDataType to a tab, and type 5 shares the scenario tab
  * as "3".
  */
 private void initData() {
  if (id >= 0 && this.type == ControlsType.BUTTON) {
   mButtonEntitry = dao.queryControlsById(id);
   this.data = mButtonEntitry.getNet_data();
   mCBSize.setChecked(mButtonEntitry.isSize());
   mETWidth.setText(mButtonEntitry.getW() + "");
   mETHeigth.setText(mButtonEntitry.getH() + "");
   currentIcon = mButtonEntitry.getNumber();

  }
  if (id >= 0 && this.type == ControlsType.QUICJ) {
   mQucikEntity = dao.queryQucikById(id);
   this.data = mQucikEntity.getPresetData();
   mCBQuick.setChecked(true);

  }
  if (data != null && !data.equals("")) {
   if (data.substring(0, 1).equals("+")) {
    mRbCustom.setChecked(true);
    // The list stays hidden, so initButtonName never runs: the stored name is set here.
    if (mButtonEntitry != null) {
     mETButtonName.setText(mButtonEntitry.getButton_name());
    } else {
     mETButtonName.setText(mQucikEntity.getButtonName());
    }
    mETCustom.setText(data.replace("+", ""));
    mSButtons.setVisibility(View.GONE);
    mETCustom.setVisibility(View.VISIBLE);
   } else {
    preselect = true;
    // A type outside 1 to 5 checks no tab here and leaves dataType at "1".
    int type = dao.findDataType(data);
    switch (type) {
    case 1:
     mRbrelay.setChecked(true);
     dataType = "1";
     break;
    case 2:
     mRbWireless.setChecked(true);
     dataType = "2";
     break;
    case 3:
     mRbScenario.setChecked(true);
     dataType = "3";
     break;
    case 4:
     mRbConditions.setChecked(true);
     dataType = "4";
     break;
    case 5:
     mRbScenario.setChecked(true);
     dataType = "3";
    }
   }

  }
 }

 protected void initEvents() {
  mBtOk.setOnClickListener(this);
  mBTCancle.setOnClickListener(this);
  mBTBrowse.setOnClickListener(this);
  mIVIcon.setOnClickListener(this);

 }

 /**
  * 初始化自定义spinner
  */
 private void initMySpinner() {
  // A new adapter is built on the current list. With preselect set, the first entry whose data
  // equals the stored data is selected, and no match leaves the spinner on its default. preselect
  // is never cleared, so switching tabs later also reselects the stored entry when the new list
  // holds it.
  SpinnerButtonAdapter adapter = new SpinnerButtonAdapter(list,
    getActivity());
  mSButtons.setAdapter(adapter);
  mSButtons.setOnItemSelectedListener(new SpinnerOnSelectedListener());
  if (preselect) {
   for (int i = 0; i < list.size(); i++) {
    if (list.get(i).getData().equals(data)) {
     mSButtons.setSelection(i);
     break;
    }
   }
  }
 }

 @Override
 protected void networkAvailable() {

 }

 @Override
 protected void networkUnavailable() {

 }

 @Override
 public void onClick(View v) {
  switch (v.getId()) {
  case R.id.bt_browse_bg://浏览图片
   selectIcon();
   break;
  case R.id.bt_ok:
   saveButton();
   break;
  case R.id.bt_cancle:
   getActivity().finish();
   break;
  // Tapping the icon opens the built-in icon chooser, whose index returns under SELEFT_BG.
  case R.id.iv_icon://选择图片
   Intent inte = new Intent(getActivity(),
     ActivitySelectControlsBg.class);
   startActivityForResult(inte, SELEFT_BG);
   break;
  }
 }

 /**
  * 浏览图片
  */
 private void selectIcon() {
  // ACTION_PICK on external images; the chosen item comes back under RESULT_LOAD_IMAGE.
  Intent i = new Intent(Intent.ACTION_PICK, null);
  i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
  startActivityForResult(i, RESULT_LOAD_IMAGE);
 }

 @Override
 public void onActivityResult(int requestCode, int resultCode, Intent data) {
  super.onActivityResult(requestCode, resultCode, data);
  if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK
    && data != null) {
   // Resolves the picked content URI to a file path through the media store's DATA column, read
   // from the first cursor row.
   String[] proj = { MediaStore.Images.Media.DATA };
   Cursor cursor = getActivity().managedQuery(data.getData(), proj, null,
     null, null);
   int photocolumn = cursor
     .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
   cursor.moveToFirst();
   picturePath = cursor.getString(photocolumn);
   if (picturePath != null && !picturePath.equals("")) {
    System.out.println(picturePath);
    Toast.makeText(getActivity(), "选择图片成功", Toast.LENGTH_SHORT).show();
   } else {
    Toast.makeText(getActivity(), "选择图片失败", Toast.LENGTH_SHORT).show();
   }

  }
  if (requestCode == SELEFT_BG && resultCode == Activity.RESULT_OK
    && data != null) {
   // The chooser returns a zero-based index, and the same +1 lookup as initViews decides between a
   // bundled drawable and a file.
   currentIcon = data.getIntExtra("currentIcon", 0);
   int index = ResourcesUtils.getIndentifyByName(getActivity(),
     "button_img" + (currentIcon + 1));
   if (index != 0) {
    mIVIcon.setImageResource(index);
   } else {
    AsyncLoadImager.LoadLocaImager(
      FileUtils.getButtonBackgroundPath(currentIcon + 1), mIVIcon,
      getActivity());
   }

  }
 }

 /**
  * 类型
  */
 @Override
 public void onCheckedChanged(RadioGroup group, int checkedId) {
  // Leaving the custom tab shows the spinner again and hides the text field; the custom case below
  // reverses this.
  if (mSButtons.getVisibility() == View.GONE)
   mSButtons.setVisibility(View.VISIBLE);
  mETCustom.setVisibility(View.GONE);

  switch (checkedId) {
  case R.id.rb_relay:
   list = dao.queryButtonEntity("1");
   initMySpinner();
   break;
  case R.id.rb_wireless:
   list = dao.queryButtonEntity("2");
   initMySpinner();
   break;
  case R.id.rb_scenario:
   list = dao.queryButtonEntity("3", "5");
   initMySpinner();
   break;
  case R.id.rb_conditions:
   list = dao.queryButtonEntity("4");
   initMySpinner();
   break;
  // The custom tab keeps list and button as they were; only the typed text is saved.
  case R.id.rb_custom:
   mSButtons.setVisibility(View.GONE);
   mETCustom.setVisibility(View.VISIBLE);
   break;
  }
 }

 /**
  * Refuses an empty custom text, then saves. An empty name is allowed for a control but not when
  * the quick checkbox is on. The activity finishes with RESULT_OK only when saveSelect returns
  * true.
  */
 private void saveButton() {
  String custom = mETCustom.getText().toString().trim();
  if ((mRG.getCheckedRadioButtonId() == R.id.rb_custom)
    && (custom == null || custom.equals(""))) {
   Toast.makeText(getActivity(), "输入内容不能为空", Toast.LENGTH_SHORT).show();
   return;
  }
  String bName = mETButtonName.getText().toString().trim();
  if (bName != null && !bName.equals("")) {
   if (!saveSelect(bName)) {
    return;
   }
   Toast.makeText(getActivity(), "控件添加成功", Toast.LENGTH_SHORT).show();
   getActivity().setResult(Activity.RESULT_OK);
   getActivity().finish();
  } else {
   if (!mCBQuick.isChecked()) {
    if (!saveSelect("")) {
     return;
    }
    Toast.makeText(getActivity(), "控件添加成功", Toast.LENGTH_SHORT).show();
    getActivity().setResult(Activity.RESULT_OK);
    getActivity().finish();
   } else {
    Toast.makeText(getActivity(), "快捷按钮名字不能为空",
      Toast.LENGTH_SHORT).show();
   }
  }
 }

 /**
  * Saves the control or quick button; false when the width or height is not a whole number in
  * the int range, after a format message.
  */
 private boolean saveSelect(String bName) {
  // Editing a control updates its name, data, icon, size flag, width, height and icon index.
  if (type == ControlsType.BUTTON) {
   mButtonEntitry.setButton_name(bName);
   // Custom text is stored with a "+" prefix, which initData uses to recognise it on the next
   // edit.
   if (mRG.getCheckedRadioButtonId() == R.id.rb_custom) {
    mButtonEntitry.setNet_data("+"
      + mETCustom.getText().toString().trim());
   } else {
    mButtonEntitry.setNet_data(button.getData());
   }
   System.out.println("保存IMG" + picturePath);
   mButtonEntitry.setButton_icon(picturePath);
   mButtonEntitry.setSize(mCBSize.isChecked());
   String mSW = mETWidth.getText().toString().trim();
   String mSH = mETHeigth.getText().toString().trim();
   int w;
   int h;
   // An empty width or height defaults to 100. Other text must be a whole number in the int
   // range, else the format message is shown and nothing is saved.
   try {
    if (mSW == null || "".equals(mSW)) {
     w = 100;
    } else {
     w = Integer.parseInt(mSW);
    }
    if (mSH == null || "".equals(mSH)) {
     h = 100;
    } else {
     h = Integer.parseInt(mSH);
    }
   } catch (NumberFormatException e) {
    Toast.makeText(getActivity(), "输入内容格式错误", Toast.LENGTH_SHORT).show();
    return false;
   }
   mButtonEntitry.setH(h);
   mButtonEntitry.setW(w);
   mButtonEntitry.setNumber(currentIcon);
   dao.updateBUtton(mButtonEntitry);
  } else if (type == ControlsType.QUICJ) {
   mQucikEntity.setButtonName(bName);
   if (mRG.getCheckedRadioButtonId() == R.id.rb_custom) {
    mQucikEntity.setPresetData("+"
      + mETCustom.getText().toString().trim());
   } else {
    mQucikEntity.setPresetData(button.getData());
   }
   mQucikEntity.setIcon(picturePath);
   dao.updataQucik(mQucikEntity);
  } else {
   // A new quick button is saved under the current host id from LocalConfig.
   if (mCBQuick.isChecked()) {

    QuickButton entity = new QuickButton();
    entity.setButtonName(bName);
    if (mRG.getCheckedRadioButtonId() == R.id.rb_custom) {
     entity.setPresetData("+"
       + mETCustom.getText().toString().trim());
    } else {
     entity.setPresetData(button.getData());
    }
    entity.setIcon(picturePath);
    dao.saveQucikButton(mlConfig.getmHost().getId(), entity);
   } else {
    // ini config
    SharedPreferences sp = getActivity().getSharedPreferences(
      "config", Context.MODE_PRIVATE);
    SharedPreferences.Editor et = sp.edit();
    // A new control is placed on a grid kept in the config preferences. countx is the next column
    // and county the row, both starting at 1; columns are 150 px apart and rows screenHeight/6.5
    // apart. Example on a 720x1280 screen: by is 196, and countx 4 gives x 600. Because 720-150 <=
    // 600, the control wraps to x 150 in row 2 (y 392), and countx 2, county 2 are stored.
    int countx = sp.getInt("countx", 1);
    int county = sp.getInt("county", 1);
    BaseActivity baseActivity = (BaseActivity) getActivity();
    int by = (int) ((baseActivity.screenHeight) / 6.5);
    int x = 150 * countx;
    int bx = 150;
    // 超出右屏幕也换行
    if ((baseActivity.screenWidth - bx) <= x) {
     x = 150;
     countx = 1;
     county++;
    }
    countx++;
    int y = by * county;
    // 最多支持3行显示
    if (county > 3) {
     y = by;
     county = 1;
    }
    // The updated counters place the next new control.
    et.putInt("countx", countx);
    et.putInt("county", county).commit();
    String mSW = mETWidth.getText().toString().trim();
    String mSH = mETHeigth.getText().toString().trim();
    int w;
    int h;
    try {
     if (mSW == null || "".equals(mSW)) {
      w = 100;
     } else {
      w = Integer.parseInt(mSW);
     }
     if (mSH == null || "".equals(mSH)) {
      h = 100;
     } else {
      h = Integer.parseInt(mSH);
     }
    } catch (NumberFormatException e) {
     Toast.makeText(getActivity(), "输入内容格式错误", Toast.LENGTH_SHORT).show();
     return false;
    }
    if (mRG.getCheckedRadioButtonId() == R.id.rb_custom) {
     dao.svaeButton(roomID, bName,
       "+" + mETCustom.getText().toString().trim(), picturePath,
       x, y, mCBSize.isChecked(), w, h, currentIcon);
    } else {
     dao.svaeButton(roomID, bName, button.getData(), picturePath, x,
       y, mCBSize.isChecked(), w, h, currentIcon);
    }
   }

  }
  return true;
 }

 /**
  * Keeps button in step with the spinner and writes the entry's name into the name field; in edit
  * mode, initButtonName then replaces it with the stored name on the first selection only.
  */
 class SpinnerOnSelectedListener implements AdapterView.OnItemSelectedListener {

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view,
    int position, long id) {
   adapterView.getItemAtPosition(position).toString();
   button = list.get(position);
   mETButtonName.setText(button.getName());
   initButtonName();

  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }

 }

 /**
  * The size checkbox enables the width and height inputs. The quick checkbox hides the size row,
  * keeping its space with INVISIBLE, because quick buttons are saved without a size.
  */
 @Override
 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
  switch (buttonView.getId()) {
  case R.id.cb_seting_size:
   if (isChecked) {
    mETHeigth.setEnabled(true);
    mETWidth.setEnabled(true);
   } else {
    mETHeigth.setEnabled(false);
    mETWidth.setEnabled(false);
   }
   break;
  case R.id.cb_quick:
   if (isChecked) {
    mLlSetingSize.setVisibility(View.INVISIBLE);
   } else {
    mLlSetingSize.setVisibility(View.VISIBLE);
   }
   break;
  }
 }
}
