/*
 * Drives a multi-step product selector, in which each step inflates a layout and tags its controls
 * with a StepData that says what a tap does. A tap either moves forward or opens a filter dialog.
 * Moving forward pushes the current StepData onto history and calls loadStep, and Back pops it and
 * rebuilds that step. Filter dialogs write column and comparison pairs into the current StepData's
 * query data, and loadValues then prints each chosen value as the second line of its button's
 * text. The result step runs that query data through the database helper into a list, and the
 * image-map steps open a product dialog built by showResultDialog from ids stored in the map
 * areas.
 */
package com.peltano.gyproc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peltano.gyproc.lib.GyprocCursorAdapter;
import com.peltano.gyproc.lib.GyprocDBHelper;
import com.peltano.gyproc.lib.ImageMap;
import com.peltano.gyproc.lib.ProductDetail;
import com.peltano.gyproc.lib.StepData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Acts as the click listener for every step button, so onClick decides what to do purely from the
 * StepData found in the tapped view's tag.
 */
public class SolutionActivity extends GyprocActivity implements View.OnClickListener {		
	
	/**
	 * Dialog ids run from 1 to 9; ids 1 to 8 are filter dialogs whose id minus one indexes
	 * dialog2Property, so renumbering these constants or reordering that array breaks the pairing.
	 */
	private static final int ACUSTIC_SPEC2_DIALOG = 6;
	/**
	 * Bundle keys that carry the product list and the area title from an image-map tap into
	 * RESULT_DETAIL_DIALOG.
	 */
	private final static String DIALOG_PRODUCTS = "dp";
	
	private final static String DIALOG_TITLE = "dt";
	
	private static final int EFFR_SPEC_DIALOG = 8;
	private static final int FIRE_SPEC2_DIALOG = 7;
	private static final String GYPROC_DB = "Gyproc_DB.sqlite";	
	/**
	 * Exclusive upper bound for clearDialogs, which therefore removes ids 1 through 9.
	 */
	private static final int MAX_DIALOG_ID = 10;
	private static final int RESULT_DETAIL_DIALOG = 9;
	private static final String TAG = "SolutionActivity";
	
	public final static int ACUSTIC_SPEC_DIALOG = 2;
	public final static int CLASS_SPEC_DIALOG = 3;
	public final static int FIRE_SPEC_DIALOG = 1;
	public final static int IDRO_SPEC_DIALOG = 4;
	public final static int SFONDEL_SPEC_DIALOG = 5;
	/**
	 * Step being shown; dialog handlers change its query data in place, and onClick replaces it
	 * with the tag of the tapped button.
	 */
	StepData currentStepData;
	
	GyprocDBHelper db;
	
	Button acusticSpec2Button;
	Button acusticSpecButton;
	Button ceilingButton;
	Button classSpecButton;
	Button continuousButton1;
	Button continuousButton2;
	Button counterWallButton;
	/**
	 * View inflated for the current step; buttons that display filter values are looked up only
	 * inside it.
	 */
	private View currentStepView;
	Button effrSpecButton;
	private Button fireSpec2Button;
	Button fireSpecButton;
	Button gluedButton1;

	Button gluedButton2;
	private TextView homeTextView;
	private TextView hospitalsTextView;

	private TextView hotelsTextView;
	Button idroSpecButton;
	Button intendedUseButton;
	
	/**
	 * Set by onBackPressed when leaving the result list, so the next loadStep keeps the built
	 * filter dialogs and the options checked in them.
	 */
	private boolean keepDialogStatus;
	Button modularButton1;
	
	Button modularButton2;
	
	private TextView officesTextView;
	Button onStructureButton0;
	Button onStructureButton1;
	Button onStructureButton2;
	
	Button partitionButton;
	Button performanceButton;
	Button perimetralWallButton;
	Button philterButton;
	
	private TextView schoolsTextView;
	Button sfondelSpecButton;
	/**
	 * Steps left behind by forward navigation; when it is empty, Back leaves the activity.
	 */
	Stack<StepData> history = new Stack<StepData>();
	
	/**
	 * Query column expression for each filter dialog, indexed by dialog id minus one:
	 * FIRE_SPEC_DIALOG (1) uses index 0, ACUSTIC_SPEC2_DIALOG (6) uses index 5 and
	 * EFFR_SPEC_DIALOG (8) uses index 7.
	 */
	private String[] dialog2Property = new String[]{"ppd.resistenza_fuoco_ei", "ppd.isolamento_acustico", "trim(ppd.classe_A1)", "trim(ppd.idrorepellente)", "ppd.antisfondellamento", "trim(ppd.assorbimento_acustico)", "ppd.trasmittanza_termica",
			"ppd.resistenza_effrazione"};
	
	/**
	 * Maps a query key to the id of the button that displays its value; it is filled in onCreate.
	 */
	private Map<String, Integer> property2DialogButton = new HashMap<String, Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		db = new GyprocDBHelper(this,GYPROC_DB);
		// If the database cannot be created or opened, the activity is asked to finish, but the
		// rest of onCreate still runs.
		try {
			db.createDataBase();
			db.openDataBase();
		} catch (IOException e) {			
			e.printStackTrace();
			finish();
		}
		
		// Starts at step one with an empty history; loadStep places the step view into mainLayout
		// before mainLayout becomes the content view.
		this.currentStepData = new StepData(R.layout.gyproc_solution_step_one);
		loadStep(currentStepData);	
		rebuildMenu();
		setContentView(mainLayout);		
		
		//define query property to DialogButton id mapping
		property2DialogButton.put(dialog2Property[0], R.id.fireSpecButton);
		// The map is filled only after the first loadStep, so if step one carried property keys,
		// loadValues would find no button for them and only log a warning for each.
		property2DialogButton.put(dialog2Property[1], R.id.acusticSpecButton);
		property2DialogButton.put(dialog2Property[2], R.id.classSpecButton);
		property2DialogButton.put(dialog2Property[3], R.id.idroSpecButton);
		property2DialogButton.put(dialog2Property[4], R.id.sfondellSpecButton);
		property2DialogButton.put(dialog2Property[5], R.id.acusticSpec2Button);
		property2DialogButton.put(dialog2Property[6], R.id.fireSpec2Button);
		// Both thermal keys point at the same button, because FIRE_SPEC2_DIALOG writes
		// isolamento_termico on variant steps and trasmittanza_termica otherwise.
		property2DialogButton.put("ppd.isolamento_termico", R.id.fireSpec2Button);
		property2DialogButton.put(dialog2Property[7], R.id.effrSpecButton);
		
	}
	/**
	 * Returns null both when the key has no mapping and when the mapped button is not part of the
	 * current step's layout; callers rely on this to skip filters the step does not show.
	 */
	private Button getDialogButtonFromProperty(String property) {
		return property2DialogButton.get(property) != null ? (Button) currentStepView.findViewById(property2DialogButton.get(property)) : null;
	}

	/**
	 * Joins the tokens with the separator, always keeping the first token but dropping later empty
	 * ones; an empty array gives null. Example: {"Fire", "", "x"} joined with a newline gives
	 * "Fire\nx".
	 */
	String combine(String[] arrayToCombine, String separator) {
		int iMax = arrayToCombine.length;
		String result = null;
		if (iMax != 0){
			StringBuilder joined = new StringBuilder();
			joined.append(arrayToCombine[0]);
			for (int x = 1; x < iMax; x++) {					
				if (!arrayToCombine[x].equals("")) {
					joined.append(separator).append(arrayToCombine[x]);
				}
			}
			result = joined.toString();					
		}
		return result;
	}
	/**
	 * Writes each stored filter value under its button's label. The first line of the button text
	 * is kept as the label, and the second line becomes the comparison with quotes, spaces and
	 * equals signs stripped, so " == 'SI'" shows as SI and " >= 60" shows as >60. The base query
	 * key is skipped because no button displays it.
	 */
	private void loadValues(StepData currentStepData) {
		//setting button default value according to current queryData		
		for (Map.Entry<String, String> e : currentStepData.getQueryData()
				.entrySet()) {
			if (!e.getKey().equals(GyprocDBHelper.BASE_QUERY) ) {
				Button b = getDialogButtonFromProperty(e.getKey());
				if (b == null) {
					Log.w(TAG, "Did not find " + e.getKey() + " in " + currentStepView);
					continue;
				} 
				CharSequence btnCharSeq = b.getText();
				StringBuffer sb = new StringBuffer(btnCharSeq);
				String[] btnTextTok = sb.toString().split("\n");
				String finalValue;
				// A label with no value line yet gets one appended; otherwise the existing second
				// line is replaced, so repeated calls never stack values.
				if (btnTextTok.length == 1) {
					sb.append("\n");
					sb.append(e.getValue().replaceAll("'| |=", ""));
					finalValue = sb.toString();
				} else {
					btnTextTok[1] = e.getValue().replaceAll("'| |=", "");
					finalValue = this.combine(btnTextTok,"\n");
				}
				b.setText(finalValue);
			}
		}
	}
	/**
	 * Clears the value line of a dialog's button by blanking token 1, which combine then drops, so
	 * "Fire\n>60" goes back to "Fire". A button that shows only its label is left unchanged.
	 */
	private void resetValue(int dialogId){		
		Button b = getDialogButtonFromProperty(dialog2Property(dialogId));
		if (b == null) {
			Log.w(TAG, "Did not find " + dialog2Property(dialogId) + " in " + currentStepView);
			return;
		} 
		CharSequence btnCharSeq = b.getText();
		StringBuffer sb = new StringBuffer(btnCharSeq);
		String[] btnTextTok = sb.toString().split("\n");				
		if (btnTextTok.length != 1) {				
			btnTextTok[1] = "";
			String finalValue = this.combine(btnTextTok,"\n");
			b.setText(finalValue);
		}
	}
	
	/**
	 * Inflates the step's layout, wires its controls from the StepData, fills in button values and
	 * swaps the view into slot 1 of mainLayout. For navigation controls the tag holds the next
	 * step's layout and query data; for filter buttons it holds a dialog id with nextIsDialog set.
	 */
	private void loadStep(StepData stepData) {		
		int layoutId = stepData.getLayoutId();
		
		currentStepView = inflater.inflate(layoutId, null);
		// The same layout params object is reused for every step, keeping each step view above the
		// bottom menu with a bottom margin.
		mainViewLayoutParams.addRule(RelativeLayout.ABOVE, bottomMenu.getId());
		mainViewLayoutParams.setMargins(0, 0, 0, marginMedium);
		currentStepView.setLayoutParams(mainViewLayoutParams);
		
		switch (layoutId) {
		case R.layout.gyproc_solution_step_one :
			this.intendedUseButton = (Button) currentStepView.findViewById(R.id.intendedUseButton);
			intendedUseButton.setText(R.string.intended_use);
			// Step one's buttons lead to the intended-use and performance branches; their StepData
			// carries only a layout, so no table or query is set yet.
			intendedUseButton.setTag(new StepData(R.layout.gyproc_solution_step_two_intended_use));
			intendedUseButton.setOnClickListener(this);
			
			this.performanceButton = (Button) currentStepView.findViewById(R.id.performanceButton);
			performanceButton.setText(R.string.performance);
			performanceButton.setTag(new StepData(R.layout.gyproc_solution_step_two_performance));
			performanceButton.setOnClickListener(this);
			break;
		case R.layout.gyproc_solution_step_two_intended_use:			
			// Each destination text view opens its own image-map layout.
			schoolsTextView = (TextView) currentStepView.findViewById(R.id.schoolsTextView);							
			schoolsTextView.setTag(new StepData(R.layout.gyproc_solution_dest_school));
			schoolsTextView.setOnClickListener(this);
			
			hotelsTextView = (TextView) currentStepView.findViewById(R.id.hotelsTextView);
			hotelsTextView.setTag(new StepData(R.layout.gyproc_solution_dest_hotel));
			hotelsTextView.setOnClickListener(this);
			
			hospitalsTextView = (TextView) currentStepView.findViewById(R.id.hospitalsTextView);
			hospitalsTextView.setTag(new StepData(R.layout.gyproc_solution_dest_hospital));
			hospitalsTextView.setOnClickListener(this);
			
			officesTextView = (TextView) currentStepView.findViewById(R.id.officesTextView);
			officesTextView.setTag(new StepData(R.layout.gyproc_solution_dest_office));
			officesTextView.setOnClickListener(this);
			
			homeTextView = (TextView) currentStepView.findViewById(R.id.homeTextView);
			homeTextView.setTag(new StepData(R.layout.gyproc_solution_dest_home));
			homeTextView.setOnClickListener(this);
			break;
		
		case R.layout.gyproc_solution_step_two_performance:
			this.partitionButton = (Button) currentStepView.findViewById(R.id.partitionButton);
			partitionButton.setText(R.string.partition);
			// The base query pairs the #{TBL} placeholder with the table set on the same StepData
			// and aliases it as ppd, which every later filter key such as trim(ppd.tipo) refers
			// to. Partition and perimetral wall share one table and differ only in the interior or
			// exterior condition.
			partitionButton.setTag(new StepData(R.layout.gyproc_solution_step_three_wall)
				.setTable("jos_progettare_paretidivisorie")
				.addQueryData(GyprocDBHelper.BASE_QUERY, "SELECT *, id AS _id FROM #{TBL} AS ppd WHERE ppd.Parete_esterna_interna == 'INTERNA' ")
				);
			partitionButton.setOnClickListener(this);
			
			this.perimetralWallButton = (Button) currentStepView.findViewById(R.id.perimetralWallButton);
			perimetralWallButton.setText(R.string.perimetral_wall);
			perimetralWallButton.setTag(new StepData(R.layout.gyproc_solution_step_three_wall)
				.setTable("jos_progettare_paretidivisorie")
				.addQueryData(GyprocDBHelper.BASE_QUERY, "SELECT *,id AS _id FROM #{TBL} AS ppd WHERE ppd.Parete_esterna_interna == 'ESTERNA' ")
				);
			perimetralWallButton.setOnClickListener(this);
			
			this.ceilingButton = (Button) currentStepView.findViewById(R.id.ceilingButton);
			ceilingButton.setText(R.string.ceiling);
			ceilingButton.setTag(new StepData(R.layout.gyproc_solution_step_three_ceiling)
				.setTable("jos_progettare_controsoffitti")
				.addQueryData(GyprocDBHelper.BASE_QUERY, "SELECT *,id AS _id FROM #{TBL} AS ppd WHERE ")
				);
			ceilingButton.setOnClickListener(this);
			
			this.counterWallButton = (Button) currentStepView.findViewById(R.id.counterwallButton);
			counterWallButton.setText(R.string.counterwall);
			counterWallButton.setTag(new StepData(R.layout.gyproc_solution_step_three_counterwall)
			.setTable("jos_progettare_contropareti")
			.addQueryData(GyprocDBHelper.BASE_QUERY, "SELECT *,id AS _id FROM #{TBL} AS ppd WHERE ")
			);
			counterWallButton.setOnClickListener(this);
			break;
		// The continuous ceiling wires its anti-sfondel filter and then falls into the
		// modular-ceiling case for the acoustic-absorption filter, which in turn falls into the
		// shared wall and counterwall setup.
		case R.layout.gyproc_solution_step_three_b_cont_ceiling:
			this.sfondelSpecButton = (Button) currentStepView.findViewById(R.id.sfondellSpecButton);
			sfondelSpecButton.setText(R.string.sfondell_spec);
			sfondelSpecButton.setTag(new StepData(SFONDEL_SPEC_DIALOG).setNextIsDialog(true));
			sfondelSpecButton.setOnClickListener(this);
		case R.layout.gyproc_solution_step_three_b_mod_ceiling:
			this.acusticSpec2Button = (Button) currentStepView.findViewById(R.id.acusticSpec2Button);
			acusticSpec2Button.setText(R.string.acustic_spec2);
			acusticSpec2Button.setTag(new StepData(ACUSTIC_SPEC2_DIALOG).setNextIsDialog(true));
			acusticSpec2Button.setOnClickListener(this);
		case R.layout.gyproc_solution_step_three_wall:
			//break not missing
		case R.layout.gyproc_solution_step_three_b_counterwall:
			// Dialogs are built once per id and then kept by the activity, and the FIRE_SPEC2
			// option array is fixed from the step's variant when it is built. Entering a filter
			// step therefore drops the cached dialogs. Coming back from a result list sets
			// keepDialogStatus, which keeps them this one time; loadStep then resets it.
			if (!keepDialogStatus)
				clearDialogs();
			
			// The fire, class and filter buttons are wired for every layout that reaches this
			// point.
			this.fireSpecButton = (Button) currentStepView.findViewById(R.id.fireSpecButton);
			fireSpecButton.setText(R.string.fire_spec);
			fireSpecButton.setTag(new StepData(FIRE_SPEC_DIALOG).setNextIsDialog(true));
			fireSpecButton.setOnClickListener(this);
			
			this.classSpecButton = (Button) currentStepView.findViewById(R.id.classSpecButton);
			classSpecButton.setText(R.string.class_spec);
			classSpecButton.setTag(new StepData(CLASS_SPEC_DIALOG).setNextIsDialog(true));
			classSpecButton.setOnClickListener(this);
			
			this.philterButton = (Button) currentStepView.findViewById(R.id.philterButton);
			philterButton.setText(R.string.philter);
			//retain last step desired properties in child step
			philterButton.setTag(new StepData(R.layout.gyproc_solution_query_result, currentStepData.getQueryData(true), currentStepData.getTblName()));
			philterButton.setOnClickListener(this);
			
			// Modular ceilings get no acoustic-insulation or water-repellence buttons, so only
			// continuous ceilings, walls and counterwalls wire them. Walls also add the break-in
			// filter, and performance counterwalls add the thermal one.
			if ( layoutId != R.layout.gyproc_solution_step_three_b_mod_ceiling ) {
				this.acusticSpecButton = (Button) currentStepView.findViewById(R.id.acusticSpecButton);
				acusticSpecButton.setText(R.string.acustic_spec);
				acusticSpecButton.setTag(new StepData(ACUSTIC_SPEC_DIALOG).setNextIsDialog(true));
				acusticSpecButton.setOnClickListener(this);
				
				this.idroSpecButton = (Button) currentStepView.findViewById(R.id.idroSpecButton);
				idroSpecButton.setText(R.string.idro_spec);
				idroSpecButton.setTag(new StepData(IDRO_SPEC_DIALOG).setNextIsDialog(true));
				idroSpecButton.setOnClickListener(this);
				
				if (layoutId == R.layout.gyproc_solution_step_three_wall) {
					this.effrSpecButton = (Button) currentStepView.findViewById(R.id.effrSpecButton);
					effrSpecButton.setText(R.string.effr_spec);
					effrSpecButton.setTag(new StepData(EFFR_SPEC_DIALOG).setNextIsDialog(true));
					effrSpecButton.setOnClickListener(this);
				} else if (layoutId == R.layout.gyproc_solution_step_three_b_counterwall) {
					this.fireSpec2Button = (Button) currentStepView.findViewById(R.id.fireSpec2Button);
					fireSpec2Button.setText(R.string.fire_spec2);
					fireSpec2Button.setTag(new StepData(FIRE_SPEC2_DIALOG).setNextIsDialog(true));
					fireSpec2Button.setOnClickListener(this);
				}				
			}
			break;
		case R.layout.gyproc_solution_query_result :
			// The result layout's root is the ListView itself; the cursor is handed to the
			// activity to manage and is bound through an adapter for the step's table.
			ListView resultList = (ListView) currentStepView;
			Cursor cur = db.getCursorFromQueryData(stepData.getQueryData());
			startManagingCursor(cur);
			Log.d(TAG,"binding GyprocCursorAdapter to " + stepData.getTblName());
			GyprocCursorAdapter cursorAdapter = new GyprocCursorAdapter(this,cur, stepData.getTblName());
			resultList.setAdapter(cursorAdapter);
			break;
		case R.layout.gyproc_solution_step_three_ceiling:
			// Each ceiling button starts from the current query data and table and adds a ceiling
			// kind and a type. Decorative choices go straight to results, while performance
			// choices open a further filter step.
			this.continuousButton1 = (Button) currentStepView.findViewById(R.id.continuousButton1);
			continuousButton1.setText(R.string.continuous);
			continuousButton1.setTag(new StepData(R.layout.gyproc_solution_query_result, currentStepData.getQueryData(), currentStepData.getTblName())
			.addQueryData("trim(ppd.tipo_controsoffitto) ", "== 'Decorativo'").addQueryData("trim(ppd.tipo) ", "== 'Continuo'"));
			continuousButton1.setOnClickListener(this);
			
			modularButton1 = (Button) currentStepView.findViewById(R.id.modularButton1);
			modularButton1.setText(R.string.modular);
			modularButton1.setTag(new StepData(R.layout.gyproc_solution_query_result, currentStepData.getQueryData(), currentStepData.getTblName())
			.addQueryData("trim(ppd.tipo_controsoffitto) ", "== 'Decorativo'").addQueryData("trim(ppd.tipo) ", "== 'Modulare'"));
			modularButton1.setOnClickListener(this);
			
			continuousButton2 = (Button) currentStepView.findViewById(R.id.continuousButton2);
			continuousButton2.setText(R.string.continuous);
			continuousButton2.setTag(new StepData(R.layout.gyproc_solution_step_three_b_cont_ceiling, currentStepData.getQueryData(), currentStepData.getTblName())
			.addQueryData("trim(ppd.tipo_controsoffitto) ", "== 'Prestazionale'").addQueryData("trim(ppd.tipo) ", "== 'Continuo'"));
			continuousButton2.setOnClickListener(this);
			
			modularButton2 = (Button) currentStepView.findViewById(R.id.modularButton2);
			modularButton2.setText(R.string.modular);
			modularButton2.setTag(new StepData(R.layout.gyproc_solution_step_three_b_mod_ceiling, currentStepData.getQueryData(), currentStepData.getTblName())
			.addQueryData("trim(ppd.tipo_controsoffitto) ", "== 'Prestazionale'").addQueryData("trim(ppd.tipo) ", "== 'Modulare'"));
			modularButton2.setOnClickListener(this);
			break;
		// Counterwall buttons combine substrate, counterwall kind and type conditions, and
		// onStructureButton0 goes straight to results. Only the two interior-masonry buttons set
		// the variant, which makes FIRE_SPEC2_DIALOG offer yes or no thermal insulation instead of
		// the transmittance scale.
		case R.layout.gyproc_solution_step_three_counterwall:
			this.onStructureButton0 = (Button) currentStepView.findViewById(R.id.onStructureButton0);
			onStructureButton0.setText(R.string.onStructure);
			onStructureButton0.setTag(new StepData(R.layout.gyproc_solution_query_result, currentStepData.getQueryData(), currentStepData.getTblName())
			.addQueryData("trim(ppd.tipo_controparete) ", "== 'Controparete su struttura'").addQueryData("trim(ppd.tipo) ", "== 'Finitura'"));
			onStructureButton0.setOnClickListener(this);
			
			this.onStructureButton1 = (Button) currentStepView.findViewById(R.id.onStructureButton1);
			onStructureButton1.setText(R.string.onStructure);
			onStructureButton1.setTag(new StepData(R.layout.gyproc_solution_step_three_b_counterwall, currentStepData.getQueryData(), currentStepData.getTblName())
			.addQueryData("trim(ppd.tipo_sottofondo) ", "== 'Muratura interna'").addQueryData("trim(ppd.tipo_controparete) ", "== 'Controparete su struttura'").
			addQueryData("trim(ppd.tipo) ", "== 'Prestazionale'").setVariant(true));
			onStructureButton1.setOnClickListener(this);
			
			this.onStructureButton2 = (Button) currentStepView.findViewById(R.id.onStructureButton2);
			onStructureButton2.setText(R.string.onStructure);
			onStructureButton2.setTag(new StepData(R.layout.gyproc_solution_step_three_b_counterwall, currentStepData.getQueryData(), currentStepData.getTblName())
			.addQueryData("trim(ppd.tipo_sottofondo) ", "== 'Muratura perimetrale'").addQueryData("trim(ppd.tipo_controparete) ", "== 'Controparete su struttura'").
			addQueryData("trim(ppd.tipo) ", "== 'Prestazionale'"));
			onStructureButton2.setOnClickListener(this);
			
			
			this.gluedButton1 = (Button) currentStepView.findViewById(R.id.gluedButton1);
			gluedButton1.setText(R.string.glued);
			gluedButton1.setTag(new StepData(R.layout.gyproc_solution_step_three_b_counterwall, currentStepData.getQueryData(), currentStepData.getTblName())
			.addQueryData("trim(ppd.tipo_sottofondo) ", "== 'Muratura interna'").addQueryData("trim(ppd.tipo_controparete) ", "== 'Controparete incollata'").
			addQueryData("trim(ppd.tipo) ", "== 'Prestazionale'").setVariant(true));
			gluedButton1.setOnClickListener(this);
			
			this.gluedButton2 = (Button) currentStepView.findViewById(R.id.gluedButton2);
			gluedButton2.setText(R.string.glued);
			gluedButton2.setTag(new StepData(R.layout.gyproc_solution_step_three_b_counterwall, currentStepData.getQueryData(), currentStepData.getTblName())
			.addQueryData("trim(ppd.tipo_sottofondo) ", "== 'Muratura perimetrale'").addQueryData("trim(ppd.tipo_controparete) ", "== 'Controparete incollata'").
			addQueryData("trim(ppd.tipo) ", "== 'Prestazionale'"));
			gluedButton2.setOnClickListener(this);		
			
			break;
		case R.layout.gyproc_solution_dest_hospital :
		case R.layout.gyproc_solution_dest_hotel :
		case R.layout.gyproc_solution_dest_office :
		case R.layout.gyproc_solution_dest_school :
		case R.layout.gyproc_solution_dest_home :
			// Destination layouts have an ImageMap as their root; tapping an area opens the
			// product dialog for the products listed in that area.
			final ImageMap iMap = (ImageMap) currentStepView;
			
			iMap.addOnImageMapClickedHandler(new ImageMap.OnImageMapClickedHandler() {					

				public void onImageMapClicked(int id) {				    	
					
					showDialog(RESULT_DETAIL_DIALOG,id2Bundle(id));
				}				
				
				public void onBubbleClicked(int id) {		
				}
				
				// Builds the dialog bundle from the tapped area: its name attribute becomes the
				// title, and its href is split on commas into database ids, so an href of 12,15
				// loads two products.
				private Bundle id2Bundle(int id){
					String title = iMap.getAreaAttribute(id, "name");
					String[] dbIds = iMap.getAreaAttribute(id, "href").split(",");
					Bundle bundle = new Bundle();
					bundle.putString(DIALOG_TITLE, title);
					ArrayList<ProductDetail> pDetails = db.selectByTableIds(dbIds);
					bundle.putSerializable(DIALOG_PRODUCTS, pDetails);
					return bundle;
				}
			});
			break;
		}
		// The result list's Back may return to a step with no filters, so every step resets it.
		keepDialogStatus = false;
		
		// Runs after the switch so that any step, including one rebuilt by Back, shows the filter
		// values its StepData already holds.
		loadValues(stepData);
		
		// An empty result list is never added to the layout; an alert is shown and onBackPressed
		// pops back instead. Because currentStepData is still the result step, that Back sets
		// keepDialogStatus again, so the filter step is rebuilt with its dialogs kept.
		if (this.currentStepView instanceof ListView && ((ListView)currentStepView).getAdapter().getCount() == 0) {
			AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(this);
			errorDialogBuilder.setTitle(getString(R.string.error));
			errorDialogBuilder.setMessage(R.string.no_items);
			errorDialogBuilder.setCancelable(true);
	        errorDialogBuilder.create().show();
	        
	        onBackPressed();
		} else {
			// List and image-map steps get a plain white background, and every other step uses the
			// drawable background.
			if (this.currentStepView instanceof ListView || this.currentStepView instanceof ImageMap)
				mainLayout.setBackgroundColor(Color.WHITE);
			else 
				mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_320x480));
			
			// Slot 1 holds the current step view; removing the old one first keeps only one step
			// on screen.
			if (mainLayout.getChildAt(1) != null)
				mainLayout.removeViewAt(1);
			
			mainLayout.addView(currentStepView,1);
	        enlightenMenuButton(bottomMenu);
			
		}
	}
	/**
	 * Removes both the filter and result dialogs, so the next showDialog for each id builds it
	 * afresh with no option checked.
	 */
	private void clearDialogs() {
		for (int id = 1; id < MAX_DIALOG_ID; id++) {
			removeDialog(id);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, final Bundle attachedData) {
		Dialog dialog;
		String title = getResources().getString(R.string.choose_value);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case FIRE_SPEC_DIALOG: {
			// The option text itself becomes the bound, so an option reading 60 stores " >= 60"
			// under ppd.resistenza_fuoco_ei and the button shows >60.
			final String[] dialogOptions = getResources().getStringArray(R.array.fire_spec_items);
			builder.setSingleChoiceItems(dialogOptions, -1, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	if (! dialogOptions[item].equalsIgnoreCase("Irrilevante"))
			    		currentStepData.addQueryData(dialog2Property(FIRE_SPEC_DIALOG), " >= " + dialogOptions[item]);
			    	else {
			    		currentStepData.removeQueryData(dialog2Property(FIRE_SPEC_DIALOG));
			    		resetValue(FIRE_SPEC_DIALOG);
			    	}
			    	Log.d(TAG, "Got item #"+item+" updated queryData is " + currentStepData.getQueryData().toString());			    		
			    	loadValues(currentStepData);	
			        dialog.dismiss();
			        
			    }
			});
			break;
		}
		case ACUSTIC_SPEC_DIALOG : {
			final String[] dialogOptions = getResources().getStringArray(R.array.acustic_spec_items);
			builder.setSingleChoiceItems(dialogOptions, -1, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	String valueComparison;
			    	// The index picks the comparison while the option text decides removal;
			    	// choosing item 2 stores "> 50" under ppd.isolamento_acustico.
			    	switch (item) {
					case 0:
						valueComparison = " == 'IRRILEVANTE'";
						break;
					case 1:
						valueComparison = "<= 50";
						break;
					case 2:
						valueComparison = "> 50";
						break;
					default:
						valueComparison = " == 'IRRILEVANTE'";
					}
			    	if (! dialogOptions[item].equalsIgnoreCase("Irrilevante"))
			    		currentStepData.addQueryData(dialog2Property(ACUSTIC_SPEC_DIALOG), valueComparison);
			    	else {
			    		currentStepData.removeQueryData(dialog2Property(ACUSTIC_SPEC_DIALOG));
			    		resetValue(ACUSTIC_SPEC_DIALOG);
			    	}
			    	Log.d(TAG, "Got item #"+item+" updated queryData is " + currentStepData.getQueryData().toString());			    		
			    	loadValues(currentStepData);	
			        dialog.dismiss();
			    }
			});
			break;
		}
			
		case ACUSTIC_SPEC2_DIALOG: {
			final String[] dialogOptions = getResources().getStringArray(R.array.acustic_spec2_items);
			builder.setSingleChoiceItems(dialogOptions, -1, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	String valueComparison;
			    	// Absorption is stored as a yes or no value: item 1 stores " == 'SI'" under
			    	// trim(ppd.assorbimento_acustico).
			    	switch (item) {
					case 0:
						valueComparison = "'NO'";
						break;
					case 1:
						valueComparison = "'SI'";
						break;
					default:
						valueComparison = "'NO'";
					}
			    	if (! dialogOptions[item].equalsIgnoreCase("Irrilevante"))
			    		currentStepData.addQueryData(dialog2Property(ACUSTIC_SPEC2_DIALOG), " == " + valueComparison);
			    	else {
			    		currentStepData.removeQueryData(dialog2Property(ACUSTIC_SPEC2_DIALOG));
			    		resetValue(ACUSTIC_SPEC2_DIALOG);
			    	}
			    	Log.d(TAG, "Got item #"+item+" updated queryData is " + currentStepData.getQueryData().toString());			    		
			    	loadValues(currentStepData);	
			        dialog.dismiss();
			    }
			});
			break;
		}
		case CLASS_SPEC_DIALOG: {
			// The class and water-repellence dialogs share the dc_yes_no options and the same
			// index-to-value mapping, but write different keys.
			final String[] dialogOptions = getResources().getStringArray(R.array.dc_yes_no);
			builder.setSingleChoiceItems(dialogOptions, -1, new DialogInterface.OnClickListener() {
			    
				public void onClick(DialogInterface dialog, int item) {
					String valueComparison;
			    	switch (item) {
					case 0:
						valueComparison = "'IRRILEVANTE'";
						break;
					case 1:
						valueComparison = "'SI'";
						break;
					case 2:
						valueComparison = "'NO'";
						break;
					default:
						valueComparison = "'IRRILEVANTE'";
					}
			    	if (! dialogOptions[item].equalsIgnoreCase("Irrilevante"))
			    		currentStepData.addQueryData(dialog2Property(CLASS_SPEC_DIALOG), " == " + valueComparison);
			    	else {
			    		currentStepData.removeQueryData(dialog2Property(CLASS_SPEC_DIALOG));
			    		resetValue(CLASS_SPEC_DIALOG);
			    	}
			    	Log.d(TAG, "Got item #"+item+" updated queryData is " + currentStepData.getQueryData().toString());			    		
			    	loadValues(currentStepData);	
			        dialog.dismiss();
			    }
			});
			break;
		}
		case IDRO_SPEC_DIALOG: {
			final String[] dialogOptions = getResources().getStringArray(R.array.dc_yes_no);
			builder.setSingleChoiceItems(dialogOptions, -1, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	String valueComparison;
			    	switch (item) {
					case 0:
						valueComparison = "'IRRILEVANTE'";
						break;
					case 1:
						valueComparison = "'SI'";
						break;
					case 2:
						valueComparison = "'NO'";
						break;
					default:
						valueComparison = "'IRRILEVANTE'";
					}
			    	if (! dialogOptions[item].equalsIgnoreCase("Irrilevante"))
			    		currentStepData.addQueryData(dialog2Property(IDRO_SPEC_DIALOG), "==" + valueComparison);
			    	else {
			    		currentStepData.removeQueryData(dialog2Property(IDRO_SPEC_DIALOG));
			    		resetValue(IDRO_SPEC_DIALOG);
			    	}
			    	Log.d(TAG, "Got item #"+item+" updated queryData is " + currentStepData.getQueryData().toString());			    		
			    	loadValues(currentStepData);	
			        dialog.dismiss();
			    }
			});
			break;
		}
		case SFONDEL_SPEC_DIALOG: {
			final String[] dialogOptions = getResources().getStringArray(R.array.dc_care);
			builder.setSingleChoiceItems(dialogOptions, -1, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	String valueComparison;
			    	// Item 1 stores " == 'SI'" under ppd.antisfondellamento.
			    	switch (item) {
					case 0:
						valueComparison = "";
						break;
					case 1:
						valueComparison = "'SI'";
						break;
					default:
						valueComparison = "";
					}
			    	if (! dialogOptions[item].equalsIgnoreCase("Irrilevante"))
			    		currentStepData.addQueryData(dialog2Property(SFONDEL_SPEC_DIALOG), " == " + valueComparison);
			    	else {
			    		currentStepData.removeQueryData(dialog2Property(SFONDEL_SPEC_DIALOG));
			    		resetValue(SFONDEL_SPEC_DIALOG);
			    	}
			    	Log.d(TAG, "Got item #"+item+" updated queryData is " + currentStepData.getQueryData().toString());			    		
			    	loadValues(currentStepData);	
			        dialog.dismiss();
			    }
			});
			break;
		}
		case EFFR_SPEC_DIALOG: {
			final String[] dialogOptions = getResources().getStringArray(R.array.effr_spec_items);
			builder.setSingleChoiceItems(dialogOptions, -1, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	String valueComparison;
			    	// The chosen index is the class number compared, so item 3 stores " == 3"
			    	// under ppd.resistenza_effrazione.
			    	switch (item) {
					default:
						valueComparison = item+"";
					}
			    	if (! dialogOptions[item].equalsIgnoreCase("Irrilevante"))
			    		currentStepData.addQueryData(dialog2Property(EFFR_SPEC_DIALOG), " == " + valueComparison);
			    	else {
			    		currentStepData.removeQueryData(dialog2Property(EFFR_SPEC_DIALOG));
			    		resetValue(EFFR_SPEC_DIALOG);
			    	}
			    	Log.d(TAG, "Got item #"+item+" updated queryData is " + currentStepData.getQueryData().toString());			    		
			    	loadValues(currentStepData);	
			        dialog.dismiss();
			    }
			});
			break;
		}
		case FIRE_SPEC2_DIALOG: {
			// The option list is fixed from the variant of whichever step is current when the
			// dialog is first built.
			final String[] dialogOptions = getResources().getStringArray(!currentStepData.getVariant() ? R.array.fire_spec2_items : R.array.dc_yes_no);
			builder.setSingleChoiceItems(dialogOptions, -1, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	String valueComparison;
			    	if (! dialogOptions[item].equalsIgnoreCase("Irrilevante")) {
			    		// Variant steps record whether thermal insulation is present: item 1
			    		// stores " > 0" and any other option not reading Irrilevante stores " ==
			    		// 0" under ppd.isolamento_termico. Otherwise the index is a minimum, so
			    		// item 2 stores " >= 2" under ppd.trasmittanza_termica.
			    		if (currentStepData.getVariant()){
			    			valueComparison = item == 1 ? " > 0" :  " == 0";
			    			currentStepData.addQueryData("ppd.isolamento_termico", valueComparison);
			    		} else {
			    			currentStepData.addQueryData(dialog2Property(FIRE_SPEC2_DIALOG), " >= " + item);
			    		}
			    	} else {
			    		// Removes whichever key this variant writes; resetValue looks up the
			    		// trasmittanza key, which maps to the same button as the
			    		// thermal-insulation key.
			    		currentStepData.removeQueryData((!currentStepData.getVariant()) ? dialog2Property(FIRE_SPEC2_DIALOG) : "ppd.isolamento_termico");
			    		resetValue(FIRE_SPEC2_DIALOG);
			    	}
			    	Log.d(TAG, "Got item #"+item+" updated queryData is " + currentStepData.getQueryData().toString());			    		
			    	loadValues(currentStepData);	
			        dialog.dismiss();
			    }
			});
			break;
		}
		case RESULT_DETAIL_DIALOG :
			// The title and products come from the bundle built in the image-map handler.
			dialog = showResultDialog(this, attachedData.getString(DIALOG_TITLE), 
					(List<ProductDetail>)attachedData.getSerializable(DIALOG_PRODUCTS), true);
			dialog.show();
			
		default:
			return super.onCreateDialog(id, attachedData);
		}
		builder.setTitle(title);
		return builder.create();
	}

	/**
	 * Builds, but does not show, a styled dialog with one row per product inside a scroll view.
	 * When showName is set, only the product name shows. Otherwise the name is hidden, and the
	 * fire and acoustic values show only when above zero.
	 */
	public static Dialog showResultDialog(Context cntxt, String title, List<ProductDetail> pDetails, boolean showName){
		final AssetManager am = cntxt.getAssets();
		Dialog dialog = new Dialog(cntxt, R.style.gyprocDialogStyle);
		dialog.setTitle(title);			
		ScrollView dialogContents = (ScrollView) inflater.inflate(R.layout.scrollable_view, null, false);
		LinearLayout scrollableLayout = (LinearLayout) dialogContents.findViewById(R.id.scrollableLayout);
		// Rows are appended in list order; an empty list yields a dialog whose scroll view is
		// empty.
		for (final ProductDetail detail : pDetails) {
			View resultDialogLayout = inflater.inflate(R.layout.gyproc_solution_result_dialog_layout,null,false);
			TextView productNameTextView = (TextView) resultDialogLayout.findViewById(R.id.productNameTextView);
			TextView productFireResEITextView = (TextView) resultDialogLayout.findViewById(R.id.productFireResEITextView);
			TextView productAcusticIsolTextView = (TextView) resultDialogLayout.findViewById(R.id.productAcusticIsolTextView);					
			if (showName) {
				productNameTextView.setText(detail.getName());
				productFireResEITextView.setVisibility(View.GONE);
				productAcusticIsolTextView.setVisibility(View.GONE);
			} else {
				productNameTextView.setVisibility(View.GONE);
				if (detail.getFireResEI() > 0)
					productFireResEITextView.setText(cntxt.getString(R.string.fire_res_ei_dia_format, detail.getFireResEI()));
				else
					productFireResEITextView.setVisibility(View.GONE);
				if (detail.getAcusticIsol() > 0)
					productAcusticIsolTextView.setText(cntxt.getString(R.string.acustic_isol_dia_format, detail.getAcusticIsol()));
				else
					productAcusticIsolTextView.setVisibility(View.GONE);
			}
			
			ImageView productDetailImageView = (ImageView) resultDialogLayout.findViewById(R.id.productDetailImageView);
			try {
				Log.i(TAG, "Trying to open local image " + detail.getLocalImg());
				// The asset path comes from the product; if the file cannot be opened, the row's
				// image stays empty and only a warning is logged.
				InputStream imageStream = am.open(detail.getLocalImg());
				productDetailImageView.setImageBitmap(BitmapFactory.decodeStream(imageStream));
				imageStream.close();
			} catch (IOException e) {
				Log.w(TAG, "Could not open local image from assets, trying to fetch from web");
			}
			
			
			Button techFileButton = (Button) resultDialogLayout.findViewById(R.id.techFileButton);
			String url = detail.getPageLink();
			// The technical-sheet button is wired only when the link contains http somewhere;
			// otherwise it is hidden but keeps its space in the row.
			if (url.indexOf("http") != -1){
				techFileButton.setOnClickListener(new View.OnClickListener() {					
					
					public void onClick(View v) {						
						// Opens the link inside GyprocWebActivity, passing it under the
						// WEB_ADDRESS extra.
						Intent viewIntent = new Intent(cntxt, GyprocWebActivity.class);
						viewIntent.putExtra(GyprocWebActivity.WEB_ADDRESS, detail.getPageLink());
						cntxt.startActivity(viewIntent);
						
					}
				});
			} else {
				techFileButton.setVisibility(View.INVISIBLE);
			}
			scrollableLayout.addView(resultDialogLayout);
		}				
		dialog.setContentView(dialogContents);
		return dialog;
	}

	/**
	 * For a filter button, the tag's layout id field holds a dialog id, so a tap on fireSpecButton
	 * shows dialog 1. Otherwise the current step is pushed before switching, so Back can rebuild
	 * it.
	 */
	public void onClick(View v) {
		StepData stepData = (StepData) v.getTag();	
		
		if (! stepData.nextIsDialog() ) {
			history.push(currentStepData);
			currentStepData = stepData;
			loadStep(currentStepData);
		} else {			
			Log.d(TAG, "opening Dialog " + stepData.getLayoutId() );
			showDialog(stepData.getLayoutId());
		}
	}
	
	// dialog ids start at 1
	private String dialog2Property(int dialogId){		
		// Only filter ids 1 to 8 have an entry in the array.
		return dialog2Property[dialogId - 1];
	}

	@Override
	public void onBackPressed() {
		// With no history, Back falls through to the default Activity behaviour.
		if (history.isEmpty()) {
			super.onBackPressed();
		} else {
			// Leaving the result list keeps the filter step's built dialogs, so their checked
			// options stay as the user left them.
			if (currentStepData.getLayoutId() == R.layout.gyproc_solution_query_result)
				keepDialogStatus = true;
			// The current step view is removed before loadStep adds the popped step's view back
			// into slot 1.
			mainLayout.removeViewAt(1);
			currentStepData = history.pop();
			loadStep(currentStepData);	
			rebuildMenu();
		}
	}		
}
