/*
 * Picks a USB security result from a simulation plan file. The last path segment of the
 * destination is matched to a file type, and that type's constant name is looked up as a key in
 * the plan. The secure and unsecure calls only log and return true.
 */
package com.renbevex.client;

import android.util.Log;

import java.io.IOException;

@SuppressWarnings("SpellCheckingInspection")
class UsbSecurity
{
	protected enum E_USB_SECURITY_OPERATION
	{
		USB_OPERATION_Secure,
		USB_OPERATION_UnSecure;
	}

	/**
	 * Plan values 0 and 2 are passed through; every other case falls back to this 1.
	 */
	private static final int USB_SECURITY_ACTION_Failure = 1;
	private static final String USB_SECURITY_PLAN_FILE = "usb_security";

	private static final String     LOG_TAG = "UsbSecurity";

	private enum E_USB_SECURITY_FILE
	{
		E_USB_Inventory("update_by_usb.json"),
		E_USB_Report("report_by_usb.json"),
		E_USB_TreeConfig("tree_config.json"),
		E_USB_DD("_dd.json"),
		E_USB_Specific(".specific"),
		E_USB_DP(".dp"),
		E_USB_Unsupported("");

		/**
		 * Holds either an exact name or a suffix, depending on how getFileType compares it.
		 */
		private String fileName = "";

		E_USB_SECURITY_FILE(final String fileName)
		{
			this.fileName = fileName;
		}

		public String getFileName()
		{
			return fileName;
		}
	}

	static int handleUsbSecurity(String destination, E_USB_SECURITY_OPERATION operation)
	{
		// The operation argument is not used, so securing and unsecuring get the same plan answer.
		return getSecurityResponseUsingSimulationPlan(destination);
	}

	static boolean secureFile(String destination)
	{
		Log.d(LOG_TAG, "secureFile(): " + destination);

		// Nothing is done to the file; always reports success.
		return true;
	}

	static boolean unsecureFile(String destination)
	{
		Log.d(LOG_TAG, "unsecureFile(): " + destination);

		// Nothing is done to the file; always reports success.
		return true;
	}

	/**
	 *
	 * @param fileName the file name should be use in order to return the action from the plan
	 * @return action of security operation that was defined in the plan file.
	 * The Default action if field is not available is fail
	 */
	static int getSecurityResponseUsingSimulationPlan(final String fileName)
	{
		Log.d(LOG_TAG, "getSecurityResponseUsingSimulationPlan()");
		int action = USB_SECURITY_ACTION_Failure;

		// Only the last segment is used, e.g. "/sdcard/usb/tree_config.json" gives
		// "tree_config.json". A path made only of slashes splits into an empty array, which the
		// length check below guards against.
		String[] fileNameParts = fileName.split("/");
		if (PlanFileReader.isPlanFileExist(USB_SECURITY_PLAN_FILE) && fileNameParts.length > 0)
		{
			try
			{
				E_USB_SECURITY_FILE fileType = getFileType(fileNameParts[fileNameParts.length - 1]);
				// The key is the constant name, e.g. a "x_dd.json" file looks up "E_USB_DD";
				// unmatched files look up "E_USB_Unsupported".
				Command command = PlanFileReader.getCommandByKeyFromPlanFile(USB_SECURITY_PLAN_FILE, fileType.name());
				if (command != null)
				{
					int value = command.getValue();
					// Example: a plan value of 2 returns 2, while 5 or a missing command returns
					// 1.
					if (value == 0 || value == 2)
						action = value;
				}
			}
			catch (IOException e)
			{
				Log.d(LOG_TAG, e.getMessage());
				e.printStackTrace();
			}
		}
		return action;
	}

	private static E_USB_SECURITY_FILE getFileType(final String fileName)
	{
		E_USB_SECURITY_FILE fileType = E_USB_SECURITY_FILE.E_USB_Unsupported;

		// The tree config must match exactly, so "my_tree_config.json" matches no branch and
		// becomes Unsupported. The other types are suffix checks tried in this order, and the
		// empty Unsupported name is never tested, because every string ends with "".
		if (fileName.equals(E_USB_SECURITY_FILE.E_USB_TreeConfig.getFileName()))
		{
			fileType = E_USB_SECURITY_FILE.E_USB_TreeConfig;
		}
		else if (fileName.endsWith(E_USB_SECURITY_FILE.E_USB_Inventory.getFileName()))
		{
			fileType = E_USB_SECURITY_FILE.E_USB_Inventory;
		}
		else if (fileName.endsWith(E_USB_SECURITY_FILE.E_USB_Report.getFileName()))
		{
			fileType = E_USB_SECURITY_FILE.E_USB_Report;
		}
		else if (fileName.endsWith(E_USB_SECURITY_FILE.E_USB_DD.getFileName()))
		{
			fileType = E_USB_SECURITY_FILE.E_USB_DD;
		}
		else if (fileName.endsWith(E_USB_SECURITY_FILE.E_USB_Specific.getFileName()))
		{
			fileType = E_USB_SECURITY_FILE.E_USB_Specific;
		}
		else if (fileName.endsWith(E_USB_SECURITY_FILE.E_USB_DP.getFileName()))
		{
			fileType = E_USB_SECURITY_FILE.E_USB_DP;
		}
		else
		{
			Log.d(LOG_TAG, "File " + fileName + " is not security supported!");
		}

		return fileType;
	}

}
