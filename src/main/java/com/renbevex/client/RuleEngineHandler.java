/*
 * Answers condition-value requests by sending D2B_CONDITION_VALUE_UPDATE events to ClientService.
 * When the isJsystem or isDebugEnabled resource flag is set and the rule-engine plan file exists,
 * each requested condition found in that file is reported with the file's value. Otherwise a
 * single DIL_btCondParam condition is reported, with value 1 when Bluetooth is enabled and 0
 * otherwise.
 */
package com.renbevex.client;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.EventVar;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class RuleEngineHandler extends EventHandler {

	private static final String LOG_TAG = "RuleEngineHandler";
	private static final String RULE_ENGINE_PLAN = "/data/data/com.renbevex.client/files/ruleEngine.plan";
	private static final String DEFAULT_TARGET = "";
	
	public RuleEngineHandler(Context ctx) {
		super(ctx);
	}

	private boolean isRuleEnginePlanExist() {
		boolean ruleEnginePlanExists = false;
		Resources res = ctx.getResources();
		// The file is only checked when one of the two resource flags is true, so the result is
		// false even when the file exists if neither flag is set.
		if (res.getBoolean(R.bool.isJsystem) || res.getBoolean(R.bool.isDebugEnabled)) {
			ruleEnginePlanExists = new File(RULE_ENGINE_PLAN).exists();
		}
		Log.i(LOG_TAG, "isRuleEnginePlanExist " + ruleEnginePlanExists);
		return ruleEnginePlanExists;
	}
	
	private void sendRuleEnginePlanConditions(Event event) throws Exception {
		// VAR_CONDITIONS is split on ";", so "a;b" asks for a and b, and names that are not in the
		// file produce no event.
		String[] conditions = (new String(event.getVarStrValue("VAR_CONDITIONS"))).split(";");
		Map<String, Integer> conditionsFromFile = getRuleEnginePlanConditions();
		if (!conditionsFromFile.isEmpty()) {
			String target = DEFAULT_TARGET;
			// If the event has no usable VAR_TARGET, the exception is swallowed and the default
			// target is used.
			try {
				target = new String(event.getVarStrValue("VAR_TARGET"));
			} catch (Exception e) {}
			for (String condition : conditions) {
				if (conditionsFromFile.containsKey(condition)) {
					Event e = new Event("D2B_CONDITION_VALUE_UPDATE").
							addVar(new EventVar("VAR_TARGET", target)).
							addVar(new EventVar("VAR_NAME", condition)).
							addVar(new EventVar("VAR_VALUE", conditionsFromFile.get(condition).intValue()));
					((ClientService) ctx).sendEvent(e);
				}
			}
		}
	}
	
	private Map<String, Integer> getRuleEnginePlanConditions() throws Exception {
		Map<String, Integer> conditionValues = new HashMap<String, Integer>();
		Scanner scanner = new Scanner(new File(RULE_ENGINE_PLAN));
		while (scanner.hasNext()) {
			String line = scanner.nextLine();
			Log.i(LOG_TAG, "getRuleEnginePlanConditions line: " + line);
			String arr[] = line.split("=");
			// The key is the text before the first "=" and the value is the text before the
			// second, so "x=1=2" stores x as 1. A later line with the same key overwrites the
			// earlier one. A non-numeric value throws, which abandons the whole request.
			if (arr.length >= 2) {
				conditionValues.put(arr[0], Integer.valueOf(arr[1]));
			}
		}
		return conditionValues;
	}	
	
	@Override
	protected void genericHandler(Event ev) {
		Log.d(LOG_TAG, "RuleEngineHandler got B2D_GET_CONDITIONS_VALUES");
		int value = 0;
		// If reading or sending throws, the exception is only printed, and any events already sent
		// for earlier conditions stay sent.
		if (isRuleEnginePlanExist()) {
			try {
				sendRuleEnginePlanConditions(ev);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A null adapter, on a device without Bluetooth, and a disabled adapter both leave the
			// value at 0.
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			if (btAdapter != null) {
				if (btAdapter.isEnabled()) {
					value = 1;
				}
			}
			Event e = new Event("D2B_CONDITION_VALUE_UPDATE")
					.addVar(new EventVar("VAR_TARGET", DEFAULT_TARGET))
					.addVar(new EventVar("VAR_NAME", "DIL_btCondParam"))
					.addVar(new EventVar("VAR_VALUE", value));
			((ClientService) ctx).sendEvent(e);
		}
	}
}
