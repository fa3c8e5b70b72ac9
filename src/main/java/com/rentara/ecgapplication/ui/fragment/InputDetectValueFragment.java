/*
 * Builds a one-section form where the user picks a profile and types one kind of health reading,
 * chosen by the "value_type" intent extra: 1 for pressure plus heart rate, 2 for glucose plus a
 * reading-type row, 3 for uric acid and 4 for triglyceride. initData reads the type and the
 * profile argument, then initViewData fills section 0 of dataLists with the profile row first and
 * the input rows after it. Each resume posts MSG_UPDATE_USER so the UI handler reloads SsUtil's
 * current user and rewrites the profile row's text. The public saveData dispatches on the same
 * type; each save reads the table's key values, validates them, wraps a JSON bean in a database
 * record keyed by ssid plus timestamp, passes it to DataManager.addOne with an API path, and
 * finishes the host activity.
 */
package com.rentara.ecgapplication.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.bean.BleDeviceBean;
import com.rentara.ecgapplication.bean.SsBgDataBean;
import com.rentara.ecgapplication.bean.SsCholDataeBean;
import com.rentara.ecgapplication.bean.SsNibpDataBean;
import com.rentara.ecgapplication.bean.SsUaDataBean;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.bean.http3.bean.DetectDevEntity;
import com.rentara.ecgapplication.bean.http3.bean.EnvdataEntity;
import com.rentara.ecgapplication.bean.http3.bean.GpsdataEntity;
import com.rentara.ecgapplication.bean.http3.bean.SsinfoEntity;
import com.rentara.ecgapplication.data.greendb3.SSBgData;
import com.rentara.ecgapplication.data.greendb3.SSCholesterinData;
import com.rentara.ecgapplication.data.greendb3.SSNibpData;
import com.rentara.ecgapplication.data.greendb3.SSUaData;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.i_joggle.imp.BindDeviceImp;
import com.rentara.ecgapplication.ui.activity.SelectSSprofileActivity;
import com.rentara.ecgapplication.ui.cell.beanv2.BasicInfoKeyValueBean;
import com.rentara.ecgapplication.ui.cell.beanv2.ChooseGluValueTypeBean;
import com.rentara.ecgapplication.ui.cell.cellv2.BasicInfoKeyValueCell;
import com.rentara.ecgapplication.utils.DateUtil;
import com.rentara.ecgapplication.utils.GsonUtil;
import com.rentara.ecgapplication.utils.SsUtil;
import com.rentara.viewlibrary.view.ViewHolder;
import com.rentara.viewlibrary.view.customcell.CellBaseBean;
import com.rentara.viewlibrary.view.customcell.CustomCell;
import com.rentara.viewlibrary.view.customcell.CustomCellBaseBean;
import com.shanlin.library.sltableview.SLIndexPath;
import com.shanlin.library.sltableview.SLTableView;
import com.shanlin.library.sltableview.SLTableViewCell;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 录入健康评估数据,血压血糖
 */
public class InputDetectValueFragment extends BaseTranformCellFragment {

    /**点击切换用户信息*/
    private final int MSG_UPDATE_USER = 100;

    /**
     * Profile whose readings are recorded. It starts as the fragment argument and is replaced by
     * SsUtil's current user on each resume; every save method stops with a toast while it is null.
     */
    private SsProfileBean ssProfileBean;
    /**
     * Which reading the form collects, read once in initData and defaulting to 3 when the extra is
     * missing. Any value outside 1 to 4 leaves only the profile row, and saveData then does
     * nothing.
     */
    private int valueType;
    /**
     * Created lazily only in the glucose branch and reused when it already exists, so a rebuild
     * keeps its selection; saveData reads its glu_value_type for type 2.
     */
    private ChooseGluValueTypeBean chooseGluValueTypeBean;

    /**
     * The profile is stored under "bundle_ssprofilebean", the same key initData reads back from
     * getArguments.
     */
    public static InputDetectValueFragment newInstance(SsProfileBean ssProfileBean) {
        InputDetectValueFragment inputNnipFragment=new InputDetectValueFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable("bundle_ssprofilebean",ssProfileBean);
        inputNnipFragment.setArguments(bundle);
        return inputNnipFragment;
    }

    @Override
    public void initTableView(ViewGroup tableContainer) {
        // A one-column GridLayoutManager lays the rows out as a plain vertical list; this fragment
        // serves as data source, extended data source and layout callback, and sticky headers are
        // off.
        tableView=new SLTableView.Builder(mContext)
                .setTableViewDataSource(this)
                .setTableViewDataSourcePlus(this)
                .setTableViewLayoutManagerExpand(this)
                .showStickyHeader(false)
                .setBgColor(mContext.getResources().getColor(R.color.color_background))
                .setLayoutManager(new GridLayoutManager(mContext,1))
                .build();
        tableContainer.addView(tableView);
    }

    @Override
    protected void initEvent() {
        super.initEvent();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh is posted to the UI handler rather than done inline, and runs on each
        // resume, including the return from SelectSSprofileActivity opened by the profile row.
        getUIHandler().sendEmptyMessage(MSG_UPDATE_USER);
    }

    @Override
    protected void onUIHandleMessage(Message msg) {
        super.onUIHandleMessage(msg);
        if(msg.what==MSG_UPDATE_USER){
            // The profile comes from SsUtil, not from the argument, so a pick made in
            // SelectSSprofileActivity shows up here. The size checks avoid an index error before
            // the list is built, and the cast relies on initViewData always adding the
            // EditNnipCellBean first.
            ssProfileBean= SsUtil.getInstance().getCurrentUser();
            if(dataLists.size()>0) {
                ArrayList<CellBaseBean> cellBaseBeans=dataLists.get(0);
                if(cellBaseBeans.size()>0){
                    EditNnipCellBean cellBean=(EditNnipCellBean)cellBaseBeans.get(0);
                    cellBean.setContent(getSSName());
                }
            }
            // Called even when dataLists is empty, so the table redraws whether or not a row was
            // updated.
            tableView.notifyDataSetChanged();
        }
    }


    @Override
    protected void initData() {
        super.initData();
        // The type comes from the host activity's intent, not from the fragment arguments, so
        // getActivity() must already be attached here.
        valueType=getActivity().getIntent().getIntExtra("value_type",3);
        // A null argument leaves ssProfileBean null; getSSName then gives "" and the profile row
        // shows its hint.
        ssProfileBean=(SsProfileBean) getArguments().getSerializable("bundle_ssprofilebean");
        initViewData();
    }

    @Override
    public void onCellViewClick(View cellView, SLIndexPath indexPath, Object cellModel) {
        super.onCellViewClick(cellView, indexPath, cellModel);
        int section=indexPath.getSection();
        int row=indexPath.getRow();
        // Only the first row of the only section opens the picker; clicks reaching here from any
        // other row are ignored. The "is_show_add" extra is passed as false.
        if(section==0&&row==0){
            Intent intent=new Intent(mContext, SelectSSprofileActivity.class);
            intent.putExtra("is_show_add",false);
            startActivity(intent);
        }
    }

    /**
     * 绑定Cell数据到每个条目
     */
    @Override
    public void onBindCell(SLTableView tableView, SLTableViewCell cell, SLIndexPath indexPath, int section, int row) {
        super.onBindCell(tableView, cell, indexPath, section, row);
        int cellSection=indexPath.getSection();
        int cellRow=indexPath.getRow();
        // The bean is looked up by section and row in dataLists; only key-value rows get extra
        // setup here.
        CellBaseBean cellBaseBean=dataLists.get(cellSection).get(cellRow);
        switch (cellBaseBean.getCellType()){
            case CellTypeTypeBasicKeyValue:
                BasicInfoKeyValueCell keyValueCell=(BasicInfoKeyValueCell)cell;
                // A five-character LengthFilter caps every key-value input: "120" or "5.6" fit,
                // while a sixth character such as in "123456" is refused. It is set on every bind,
                // so each row showing a key-value cell gets the same cap.
                InputFilter[] filters = {new InputFilter.LengthFilter(5)};
                keyValueCell.getEdContentRight().setFilters(filters);
                break;
        }
    }

    private void initViewData(){
        // Clearing first means a repeat call rebuilds the single section instead of appending a
        // second one.
        dataLists.clear();
        ArrayList<CellBaseBean> cellBaseBeans=new ArrayList<>();
        //选择用户信息
        EditNnipCellBean editNnipCellBean=new EditNnipCellBean(
                getFragmentString(R.string.string_edit_nnip_name),getSSName(),getFragmentString(
                R.string.string_edit_nnip_please_select));
        // The callback supplies the row's layout and fills its views each time the custom cell is
        // bound.
        editNnipCellBean.setOnCustomCell(new CustomCellBaseBean.OnCustomCell() {
            @Override
            public void onSetDataView(CustomCell cell, CustomCellBaseBean customCellBaseBean) {
                EditNnipCellBean editNnipCellBean=(EditNnipCellBean)customCellBaseBean;
                View contentView=cell.getContentView();
                // Binding the whole item view sends a tap anywhere on the row to onCellViewClick
                // with this row's index path.
                cell.bindCellViewClick(cell.itemView,InputDetectValueFragment.this);
                TextView tvLeft=(TextView)ViewHolder.get(contentView,R.id.tvLeft);
                TextView edContent=(TextView) ViewHolder.get(contentView,R.id.edContent);
                tvLeft.setText(editNnipCellBean.getLeft());
                tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                tvLeft.setTextColor(Color.BLACK);
                edContent.setTextColor(Color.BLACK);
                edContent.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                edContent.setHint(editNnipCellBean.getContent_hint());
                // An empty content string, as getSSName returns when no name is known, lets the
                // hint show instead.
                edContent.setText(editNnipCellBean.getContent());
            }

            @Override
            public int getLayoutRes() {
                return R.layout.view_cell_nnip;
            }
        });
        cellBaseBeans.add(editNnipCellBean);

        // Each branch gives its rows keys, and tableView.keyValues() reports input under those
        // keys; the save methods read exactly "high_nnip", "low_nnip", "heart_rate", "glu",
        // "uric_acid" and "triglyceride", so renaming one here breaks its save.
        if(valueType==1){//血压
            BasicInfoKeyValueBean highNnipCellBean=new BasicInfoKeyValueBean(
                    getFragmentString(R.string.string_edit_nnip_high_nnip),"",getFragmentString(R.string.string_edit_nnip_high_qujian)
            );
            highNnipCellBean.setKey("high_nnip");
            highNnipCellBean.setLeftTextColor(Color.BLACK);
            highNnipCellBean.setRightTextColor(Color.BLACK);
            // A plain number keyboard matches praseInt, which reads whole numbers only; the
            // glucose, uric acid and triglyceride rows add the decimal flag instead.
            highNnipCellBean.setInputType(InputType.TYPE_CLASS_NUMBER);
            cellBaseBeans.add(highNnipCellBean);

            BasicInfoKeyValueBean lowNnipCellBean=new BasicInfoKeyValueBean(
                    getFragmentString(R.string.string_edit_nnip_low_nnip),"",getFragmentString(R.string.string_edit_nnip_low_qujian)
            );
            lowNnipCellBean.setKey("low_nnip");
            lowNnipCellBean.setLeftTextColor(Color.BLACK);
            lowNnipCellBean.setRightTextColor(Color.BLACK);
            lowNnipCellBean.setInputType(InputType.TYPE_CLASS_NUMBER);
            cellBaseBeans.add(lowNnipCellBean);

            BasicInfoKeyValueBean heartCellBean=new BasicInfoKeyValueBean(
                    getFragmentString(R.string.string_edit_heart_rate),"",getFragmentString(R.string.string_edit_heart_rate_qujian)
            );
            heartCellBean.setKey("heart_rate");
            heartCellBean.setLeftTextColor(Color.BLACK);
            heartCellBean.setRightTextColor(Color.BLACK);
            heartCellBean.setInputType(InputType.TYPE_CLASS_NUMBER);
            cellBaseBeans.add(heartCellBean);

        }else if(valueType==2){//血糖
            BasicInfoKeyValueBean glucoseCellBean=new BasicInfoKeyValueBean(
                    getFragmentString(R.string.string_edit_glu),"",getFragmentString(R.string.string_edit_glu_qujian)
            );
            glucoseCellBean.setKey("glu");
            glucoseCellBean.setLeftTextColor(Color.BLACK);
            glucoseCellBean.setRightTextColor(Color.BLACK);
            glucoseCellBean.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
            cellBaseBeans.add(glucoseCellBean);
            if(chooseGluValueTypeBean == null){
                chooseGluValueTypeBean = new ChooseGluValueTypeBean();
            }
            cellBaseBeans.add(chooseGluValueTypeBean);
        }else if(valueType==3){//尿酸
            BasicInfoKeyValueBean uaCellBean=new BasicInfoKeyValueBean(
                    getFragmentString(R.string.string_edit_ua),"",getFragmentString(R.string.string_edit_ua_qujian)
            );
            uaCellBean.setKey("uric_acid");
            uaCellBean.setLeftTextColor(Color.BLACK);
            uaCellBean.setRightTextColor(Color.BLACK);
            uaCellBean.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
            cellBaseBeans.add(uaCellBean);
        }else if(valueType==4){//甘油三酯
            BasicInfoKeyValueBean tcCellBean=new BasicInfoKeyValueBean(
                    getFragmentString(R.string.string_edit_tc),"",getFragmentString(R.string.string_edit_tc_qujian)
            );
            tcCellBean.setKey("triglyceride");
            tcCellBean.setLeftTextColor(Color.BLACK);
            tcCellBean.setRightTextColor(Color.BLACK);
            tcCellBean.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
            cellBaseBeans.add(tcCellBean);
        }
        // Exactly one section is added, which is the index 0 that onUIHandleMessage and
        // onCellViewClick assume.
        dataLists.add(cellBaseBeans);
        tableView.notifyDataSetChanged();
    }

    /**
     * Returns "" when there is no profile, no info entity, or an empty name, so callers never
     * receive null.
     */
    private String getSSName(){
        String name="";
        if(ssProfileBean!=null){
            SsinfoEntity ssinfoEntity=ssProfileBean.getSsinfo();
            if(ssinfoEntity!=null&& !TextUtils.isEmpty(ssinfoEntity.getSsname())){
                name =ssinfoEntity.getSsname();
            }
        }
        return name;
    }

    /**
     * Type 2 reads chooseGluValueTypeBean, which initViewData created for that same type; unknown
     * types fall through with no save and no message.
     */
    public void saveData(){
        switch (valueType){
            case 1:
                saveNNip();
                break;
            case 2:
                saveBgData(chooseGluValueTypeBean.getGlu_value_type());
                break;
            case 3:
                saveUA();
                break;
            case 4:
                saveTC();
                break;
        }
    }

    /**
     * Reads the table first, then requires a profile, then requires both pressures; heart rate is
     * optional and goes on unchecked.
     */
    public void saveNNip(){
        HashMap<String,Object> params=tableView.keyValues();
        if(ssProfileBean==null){
            showToastMsg(getFragmentString(R.string.string_edit_nnip_please_selectss));
            return;
        }
        String high_nnip= (String) params.get("high_nnip");
        String low_nnip= (String) params.get("low_nnip");
        String heart_rate= (String) params.get("heart_rate");
        // Trace: "120" and "80" pass both ranges. A high of "45" fails the 50 to 250 check and a
        // low of "150" fails the 30 to 140 check; text praseInt cannot read becomes -1 and fails
        // the same checks.
        if(!TextUtils.isEmpty(high_nnip)&&!TextUtils.isEmpty(low_nnip)){
            int highBlood=praseInt(high_nnip);
            int lowBlood=praseInt(low_nnip);
            if(highBlood>250||highBlood<50){
               showToastMsg(getFragmentString(R.string.string_edit_nnip_record_height_blood_qujian));
               return;
            }
            if(lowBlood>140||lowBlood<30){
                showToastMsg(getFragmentString(R.string.string_edit_nnip_record_low_blood_qujian));
                return;
            }
            // heart_rate may still be empty here; the private overload then leaves it out of the
            // bean.
            saveNNip(ssProfileBean.getSsid(),high_nnip,low_nnip,heart_rate);
        }else{
            showToastMsg(getFragmentString(R.string.string_edit_nnip_please_write_blood));
        }
    }

    /**
     * Builds the pressure bean, stores it as JSON in an SSNibpData record and queues it; the
     * profile check repeats because this overload reads userid from ssProfileBean.
     */
    private void saveNNip(String ssId,String high_nnip,String low_nnip,String heart_rate) {
        if(ssProfileBean==null){
            showToastMsg(getFragmentString(R.string.string_edit_nnip_please_selectss));
            return;
        }
        String userId=ssProfileBean.getUserid();
        SsNibpDataBean nibpDataBean=new SsNibpDataBean();
        nibpDataBean.setSsid(ssId);
        nibpDataBean.setUserid(userId);
        nibpDataBean.setRecordmode("20000");
        nibpDataBean.setMedsflag(false);
        //时间戳和测量时间
        long timeMs=DateUtil.currentSubtleTime();
        nibpDataBean.setTimestamp(""+timeMs);
        nibpDataBean.setDetecttime(DateUtil.timeWithMS(timeMs/1000));
        //血压数据
        if(!TextUtils.isEmpty(high_nnip)&&!TextUtils.isEmpty(low_nnip)){
            // The larger value always becomes systolic: "80" as high and "120" as low both pass
            // the earlier range checks, and the swap stores systolic 120 and diastolic 80.
            if((Float.valueOf(high_nnip)<Float.valueOf(low_nnip))){
                String temp=high_nnip;
                high_nnip=low_nnip;
                low_nnip=temp;
            }
        }
        if(!TextUtils.isEmpty(high_nnip)){
            nibpDataBean.setSystolic(high_nnip);
        }
        if(!TextUtils.isEmpty(low_nnip)){
            nibpDataBean.setDiastoic(low_nnip);
        }
        if(!TextUtils.isEmpty(heart_rate)){
            nibpDataBean.setHr(heart_rate);
        }

        SSNibpData ssNibpData=new SSNibpData();
        ssNibpData.setSsid(ssId);
        ssNibpData.setUserid(userId);
        // The record keeps the whole bean as JSON in data, with ssid, userid and timestamp copied
        // out as separate fields.
        ssNibpData.setData(GsonUtil.buildGsonI().toJson(nibpDataBean));
        ssNibpData.setTimestamp(nibpDataBean.getTimestamp());
        // The combined key is plain concatenation, so ssid "A1" with timestamp "5000" gives
        // "A15000".
        ssNibpData.setSsidtimestamp(ssNibpData.getSsid() + ssNibpData.getTimestamp());

        // The record is handed over with its endpoint path and two true flags, then the host
        // activity is closed, so a successful save always leaves the screen.
        DataManager.getInstance().addOne("/api/v2/user/add_ss_nibp_data",ssNibpData,true,true);
        mContext.finish();
    }

    /**
     * glu_value_type comes from the reading-type row and is stored as the bean's datatype.
     */
    private void saveBgData(int glu_value_type){
        HashMap<String,Object> params=tableView.keyValues();
        if(ssProfileBean==null){
            showToastMsg(getFragmentString(R.string.string_edit_nnip_please_selectss));
            return;
        }
        String glu= (String) params.get("glu");
        if(!TextUtils.isEmpty(glu)){
            // Glucose must be above 0 and at most 40. A field with no digit, such as ".", shows the
            // same hint.
            if(!glu.matches(".*\\d.*")||Float.valueOf(glu)<=0||Float.valueOf(glu)>40){
                showToastMsg(getString(R.string.string_edit_glu_qujian_hint));
                return;
            }
            long timeMs=DateUtil.currentSubtleTime();
            SsBgDataBean ssBgDataBean=new SsBgDataBean();
            ssBgDataBean.setUserid(ssProfileBean.getUserid());
            // The ssid here comes from SsUtil's current user, while userid comes from
            // ssProfileBean.
            ssBgDataBean.setSsid(SsUtil.getInstance().getCurrentUser().getSsid());
            // A zero clock reading is read once more before use; a second zero is kept.
            if(timeMs==0){
                timeMs=DateUtil.currentSubtleTime();
            }
            ssBgDataBean.setTimestamp(String.valueOf(timeMs));
            ssBgDataBean.setDetecttime(DateUtil.timeWithMS(timeMs/1000));
            ssBgDataBean.setRecordmode("20000");
            ssBgDataBean.setBg(glu);
            ssBgDataBean.setDatatype(glu_value_type);
            //传感器数据
            EnvdataEntity envdataEntity=new EnvdataEntity();
            envdataEntity.setHum("");
            envdataEntity.setPa("");
            envdataEntity.setPm25("");
            envdataEntity.setTemp("");
            ssBgDataBean.setEnvdata(envdataEntity);

            //GPS定位数据
            GpsdataEntity gpsdataEntity=new GpsdataEntity();
            gpsdataEntity.setCity("");
            gpsdataEntity.setLat("");
            gpsdataEntity.setLon("");
            ssBgDataBean.setGpsdata(gpsdataEntity);

            DetectDevEntity detectDevEntity=new DetectDevEntity();
            // Device details go into the bean only when BindDeviceImp returns a bound device for
            // type "50000"; otherwise detectDev is never set.
            BleDeviceBean bleDeviceBean= BindDeviceImp.getInstance().getBindDeviceWithType("50000");
            if(bleDeviceBean!=null){
                detectDevEntity.setDevfwver(bleDeviceBean.getDevfwver());
                detectDevEntity.setDevmanuid(bleDeviceBean.getDevmanuid());
                detectDevEntity.setDevmode(bleDeviceBean.getDevmode());
                detectDevEntity.setDevtype(bleDeviceBean.getDevtype());
                detectDevEntity.setDevsn(bleDeviceBean.getDevsn());
                ssBgDataBean.setDetectDev(detectDevEntity);
            }

            SSBgData ssBgData=new SSBgData();
            ssBgData.setUserid(ssBgDataBean.getUserid());
            ssBgData.setSsid(ssBgDataBean.getSsid());
            ssBgData.setTimestamp(ssBgDataBean.getTimestamp());
            // Same ssid plus timestamp key as the pressure record, built from the bean's own
            // values.
            ssBgData.setSsidtimestamp(ssBgDataBean.getSsid() + ssBgDataBean.getTimestamp());
            ssBgData.setData(GsonUtil.buildGsonI().toJson(ssBgDataBean));
            // Queued under the glucose endpoint path, after which the activity is closed.
            DataManager.getInstance().addOne("/api/v2/user/add_ss_bg_data",ssBgData,true,true);
            mContext.finish();
        }else{
            showToastMsg(getString(R.string.string_edit_glu_qujian_hint));
        }
    }

    /**
     * Same flow as saveBgData, with the value under "uric_acid", its own hint, no datatype, and
     * the uric acid endpoint.
     */
    private void saveUA(){
        HashMap<String,Object> params=tableView.keyValues();
        if(ssProfileBean==null){
            showToastMsg(getFragmentString(R.string.string_edit_nnip_please_selectss));
            return;
        }
        String ua= (String) params.get("uric_acid");
        if(!TextUtils.isEmpty(ua)){
            // Uric acid must be above 0 and at most 1000. A field with no digit, such as ".", shows
            // the same hint.
            if(!ua.matches(".*\\d.*")||Float.valueOf(ua)<=0||Float.valueOf(ua)>1000){
                showToastMsg(getString(R.string.string_edit_ua_qujian_hint));
                return;
            }
            long timeMs=DateUtil.currentSubtleTime();
            SsUaDataBean ssUaDataBean=new SsUaDataBean();
            ssUaDataBean.setUserid(ssProfileBean.getUserid());
            // As in the glucose save, ssid comes from SsUtil's current user and userid from
            // ssProfileBean.
            ssUaDataBean.setSsid(SsUtil.getInstance().getCurrentUser().getSsid());
            if(timeMs==0){
                timeMs=DateUtil.currentSubtleTime();
            }
            ssUaDataBean.setTimestamp(String.valueOf(timeMs));
            ssUaDataBean.setDetecttime(DateUtil.timeWithMS(timeMs/1000));
            ssUaDataBean.setRecordmode("20000");
            ssUaDataBean.setUa(ua);
            //传感器数据
            EnvdataEntity envdataEntity=new EnvdataEntity();
            envdataEntity.setHum("");
            envdataEntity.setPa("");
            envdataEntity.setPm25("");
            envdataEntity.setTemp("");
            ssUaDataBean.setEnvdata(envdataEntity);

            //GPS定位数据
            GpsdataEntity gpsdataEntity=new GpsdataEntity();
            gpsdataEntity.setCity("");
            gpsdataEntity.setLat("");
            gpsdataEntity.setLon("");
            ssUaDataBean.setGpsdata(gpsdataEntity);

            DetectDevEntity detectDevEntity=new DetectDevEntity();
            // Device details are filled only when a bound device of type "50000" exists.
            BleDeviceBean bleDeviceBean= BindDeviceImp.getInstance().getBindDeviceWithType("50000");
            if(bleDeviceBean!=null){
                detectDevEntity.setDevfwver(bleDeviceBean.getDevfwver());
                detectDevEntity.setDevmanuid(bleDeviceBean.getDevmanuid());
                detectDevEntity.setDevmode(bleDeviceBean.getDevmode());
                detectDevEntity.setDevtype(bleDeviceBean.getDevtype());
                detectDevEntity.setDevsn(bleDeviceBean.getDevsn());
                ssUaDataBean.setDetectDev(detectDevEntity);
            }

            SSUaData ssUaData=new SSUaData();
            ssUaData.setUserid(ssUaDataBean.getUserid());
            ssUaData.setSsid(ssUaDataBean.getSsid());
            ssUaData.setTimestamp(ssUaDataBean.getTimestamp());
            ssUaData.setSsidtimestamp(ssUaDataBean.getSsid() + ssUaDataBean.getTimestamp());
            ssUaData.setData(GsonUtil.buildGsonI().toJson(ssUaDataBean));
            // Queued under the uric acid endpoint path, after which the activity is closed.
            DataManager.getInstance().addOne("/api/v2/user/add_ss_ua_data",ssUaData,true,true);
            mContext.finish();
        }else{
            showToastMsg(getString(R.string.string_edit_ua_qujian_hint));
        }
    }

    //甘油三酯
    private void saveTC(){
        // Same flow as the uric acid save; the value read under "triglyceride" is stored through
        // setTc and sent to the chol endpoint.
        HashMap<String,Object> params=tableView.keyValues();
        if(ssProfileBean==null){
            showToastMsg(getFragmentString(R.string.string_edit_nnip_please_selectss));
            return;
        }
        String tc= (String) params.get("triglyceride");
        if(!TextUtils.isEmpty(tc)){
            // Triglyceride has only a lower bound here. The value must be above 0, and a field with
            // no digit, such as ".", shows the hint.
            if(!tc.matches(".*\\d.*")||Float.valueOf(tc)<=0){
                showToastMsg(getString(R.string.string_edit_tc_qujian_hint));
                return;
            }
            long timeMs=DateUtil.currentSubtleTime();
            SsCholDataeBean ssCholDataeBean=new SsCholDataeBean();
            ssCholDataeBean.setUserid(ssProfileBean.getUserid());
            ssCholDataeBean.setSsid(SsUtil.getInstance().getCurrentUser().getSsid());
            // cholDataid is sent as an empty string.
            ssCholDataeBean.setCholdataid("");
            if(timeMs==0){
                timeMs=DateUtil.currentSubtleTime();
            }
            ssCholDataeBean.setTimestamp(String.valueOf(timeMs));
            ssCholDataeBean.setDetecttime(DateUtil.timeWithMS(timeMs/1000));
            ssCholDataeBean.setTc(tc);
            ssCholDataeBean.setRecordmode("20000");
            //传感器数据
            EnvdataEntity envdataEntity=new EnvdataEntity();
            envdataEntity.setHum("");
            envdataEntity.setPa("");
            envdataEntity.setPm25("");
            envdataEntity.setTemp("");
            ssCholDataeBean.setEnvdata(envdataEntity);

            //GPS定位数据
            GpsdataEntity gpsdataEntity=new GpsdataEntity();
            gpsdataEntity.setCity("");
            gpsdataEntity.setLat("");
            gpsdataEntity.setLon("");
            ssCholDataeBean.setGpsdata(gpsdataEntity);

            DetectDevEntity detectDevEntity=new DetectDevEntity();
            BleDeviceBean bleDeviceBean= BindDeviceImp.getInstance().getBindDeviceWithType("50000");
            // Here the device goes through setDetectdev, the lowercase setter name this bean uses.
            if(bleDeviceBean!=null){
                detectDevEntity.setDevfwver(bleDeviceBean.getDevfwver());
                detectDevEntity.setDevmanuid(bleDeviceBean.getDevmanuid());
                detectDevEntity.setDevmode(bleDeviceBean.getDevmode());
                detectDevEntity.setDevtype(bleDeviceBean.getDevtype());
                detectDevEntity.setDevsn(bleDeviceBean.getDevsn());
                ssCholDataeBean.setDetectdev(detectDevEntity);
            }

            SSCholesterinData ssCholesterinData=new SSCholesterinData();
            ssCholesterinData.setUserid(ssCholDataeBean.getUserid());
            ssCholesterinData.setSsid(ssCholDataeBean.getSsid());
            ssCholesterinData.setTimestamp(ssCholDataeBean.getTimestamp());
            ssCholesterinData.setSsidtimestamp(ssCholDataeBean.getSsid() + ssCholDataeBean.getTimestamp());
            ssCholesterinData.setData(GsonUtil.buildGsonI().toJson(ssCholDataeBean));
            // Queued under the chol endpoint path with the usual ssid plus timestamp key, then the
            // activity is closed.
            DataManager.getInstance().addOne("/api/v2/user/add_ss_chol_data",ssCholesterinData,true,true);
            mContext.finish();
        }else{
            showToastMsg(getString(R.string.string_edit_tc_qujian_hint));
        }
    }

    /**
     * Model for the profile row, holding its label, content and hint; onUIHandleMessage rewrites
     * content on each resume and onSetDataView copies all three into the row's views. It is an
     * inner class, so each instance keeps a reference to the fragment.
     */
    class EditNnipCellBean extends CustomCellBaseBean{
        private String left;
        private String content;
        private String content_hint;

        public EditNnipCellBean(String left, String content, String content_hint) {
            this.left = left;
            this.content = content;
            this.content_hint = content_hint;
        }

        public String getLeft() {
            return left;
        }

        public void setLeft(String left) {
            this.left = left;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent_hint() {
            return content_hint;
        }

        public void setContent_hint(String content_hint) {
            this.content_hint = content_hint;
        }
    }

    /**
     * Gives -1 for empty or unreadable text such as "12.5"; -1 is below both pressure minimums, so
     * saveNNip rejects it with a range toast instead of throwing.
     */
    private int praseInt(String str){
        if(!TextUtils.isEmpty(str)){
            try {
                return Integer.parseInt(str);
            }catch (Exception e){
                return -1;
            }
        }
        return -1;
    }

}
