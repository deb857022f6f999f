/*
 * Admin screen for editing numeric tuning values of the facility configuration currently selected
 * in FacilityContainer. onCreateView copies each value into its EditText. The save button parses
 * every field back into the configuration, persists it with ParametersConfigsUtils.save, and shows
 * a dialog saying a restart is needed. When no facility is selected at view creation, the edit
 * fields are never looked up and stay null, and only the save button is wired.
 */
package com.torrirex.menu;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torrirex.dual.R;
import com.torrirex.utils.FacilityConf;
import com.torrirex.utils.FacilityContainer;
import com.torrirex.utils.ParametersConfigsUtils;

/**
 * Admin settings fragment
 */
public class AdminSettingsFragment extends Fragment{
    /**
     * All EditText fields stay null unless onCreateView found a selected configuration.
     */
    private EditText floorSelectionLevelLowerBoundET = null;
    private EditText floorSelectionTopKLevelET = null;

    private EditText floorsCounterEdit = null;
    private EditText devicesForEntranceEdit = null;
    private EditText levelForEntranceEdit = null;

    private EditText devicesForExitEdit = null;
    private EditText levelForExitEdit = null;
    private EditText exitCounterEdit = null;

    private EditText locationTopKEdit = null;

    private Button savebtn = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_admin_settings,
                container, false);

        FacilityConf conf =  FacilityContainer.getInstance().getSelected();
        if(conf!=null){
            floorSelectionLevelLowerBoundET=(EditText) rootView.findViewById(R.id.floorselection_levellowerboundET);
            // Concatenating with "" gives the decimal text of the int, the same result as
            // String.valueOf in the lines below.
            floorSelectionLevelLowerBoundET.setText(""+conf.getFloorselectionLevelLowerBound());
            floorSelectionTopKLevelET=(EditText) rootView.findViewById(R.id.floorselection_topklevelET);
            floorSelectionTopKLevelET.setText(""+conf.getFloorsTopKlevelsThr());

            floorsCounterEdit = (EditText) rootView.findViewById(R.id.floors_counter_edit);
            String floorsCounterText = String.valueOf(conf.getFloorSelectionBlips());
            floorsCounterEdit.setText(floorsCounterText);

            devicesForEntranceEdit = (EditText) rootView.findViewById(R.id.devices_for_entrance_edit);
            String devicesForEntranceText = String.valueOf(conf.getMinimumDevicesForEntrance());
            devicesForEntranceEdit.setText(devicesForEntranceText);

            levelForEntranceEdit = (EditText) rootView.findViewById(R.id.level_for_entrance_edit);
            String levelForEntranceText = String.valueOf(conf.getBlipLevelForEntrance());
            levelForEntranceEdit.setText(levelForEntranceText);

            devicesForExitEdit = (EditText) rootView.findViewById(R.id.devices_for_exit_edit);
            String devicesForExitText = String.valueOf(conf.getExitMinBleDetectionDevices());
            devicesForExitEdit.setText(devicesForExitText);

            levelForExitEdit = (EditText) rootView.findViewById(R.id.level_for_exit_edit);
            String levelForExitText = String.valueOf(conf.getExitMinBleDetectionLevel());
            levelForExitEdit.setText(levelForExitText);

            exitCounterEdit = (EditText) rootView.findViewById(R.id.exit_counter_edit);
            String exitCounterText = String.valueOf(conf.getExitNoDetectionCount());
            exitCounterEdit.setText(exitCounterText);

            locationTopKEdit = (EditText) rootView.findViewById(R.id.locationTopK_edit);
            String locationTopKText = String.valueOf(conf.getTopKlevelsThr());
            locationTopKEdit.setText(locationTopKText);
        }
        // The save button is wired even when no configuration was selected, so save must handle
        // that case itself.
        savebtn = (Button) rootView.findViewById(R.id.saveChanges);
        savebtn.setOnClickListener(saveListener);
        return rootView;
    }


    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            save();
        }
    };

    /**
     * Each field is parsed in its own try block, so one bad entry only skips its own setter. For
     * example, "abc" or an empty exit counter throws NumberFormatException, which is printed; the
     * exit count keeps its old value and the other fields are still applied. Catching Throwable
     * also covers any other error raised while reading a field. The method returns early, saving
     * nothing, when no configuration is selected at click time.
     */
    private void save(){
        FacilityConf conf =  FacilityContainer.getInstance().getSelected();
        if(conf==null) {
            return;
        }
        try{
            conf.setFloorselectionLevelLowerBound(Integer.parseInt(floorSelectionLevelLowerBoundET.getText().toString()));
        }
        catch (Throwable tr){tr.printStackTrace();}
        try{
            conf.setFloorsTopKlevelsThr(Integer.parseInt(floorSelectionTopKLevelET.getText().toString()));
        }
        catch (Throwable tr){tr.printStackTrace();}
        try{
            //entr
            conf.setMinimumDevicesForEntrance(Integer.parseInt(devicesForEntranceEdit.getText().toString()));
        }
        catch (Throwable tr){tr.printStackTrace();}
        try{
            //entr
            conf.setBlipLevelForEntrance(Integer.parseInt(levelForEntranceEdit.getText().toString()));
        }
        catch (Throwable tr){tr.printStackTrace();}
        try{
            //floor # blips
            conf.setFloorSelectionBlips(Integer.parseInt(floorsCounterEdit.getText().toString()));
        }
        catch (Throwable tr){tr.printStackTrace();}
        try{
            conf.setExitMinBleDetectionDevices(Integer.parseInt(devicesForExitEdit.getText().toString()));
        }
        catch (Throwable tr){tr.printStackTrace();}
        try{
            conf.setExitMinBleDetectionLevel(Integer.parseInt(levelForExitEdit.getText().toString()));
        }
        catch (Throwable tr){tr.printStackTrace();}
        try{
            conf.setExitNoDetectionCount(Integer.parseInt(exitCounterEdit.getText().toString()));
        }
        catch (Throwable tr){tr.printStackTrace();}
        try{
            conf.setTopKlevelsThr(Integer.parseInt(locationTopKEdit.getText().toString()));
        }
        catch (Throwable tr){tr.printStackTrace();}
        // Persists after all setters have run, even if some failed; the failed values remain at
        // their previous settings.
        ParametersConfigsUtils.save();
        // The dialog only informs the user; new values are not applied to running logic here.
        openRestartDialog();

    }
    private void openRestartDialog(){
        new AlertDialog.Builder(getActivity())
                .setTitle("Important")
                .setMessage("you have to restart the app for the changes take effect")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    // The positive button has no action of its own; the dialog simply closes when
                    // it is pressed.
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with OK
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
