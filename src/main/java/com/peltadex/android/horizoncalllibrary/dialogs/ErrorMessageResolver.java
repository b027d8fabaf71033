/*
 * Both methods read the same node line in two parts. getShortErrorMessage takes the field before
 * the first ';' and getErrorMessage the text after it; each falls back to the ResponseStatus when
 * its part is missing.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

/**
 * Turns a failed node status and the first line of the node's reply into the texts shown to the
 * user. The node's error line starts with its code ("-11;..."), optionally followed by a text.
 */
public class ErrorMessageResolver
{
	/**
	 * The error code: the first field of the node's line, or the status code when the line has
	 * none. Callers branch on its prefix ("-11", "-14", ...).
	 */
	public String getShortErrorMessage(ResponseStatus status, String errorLine)
	{
		// For example, "-11;No credit" gives "-11". A null or empty line gives "", which falls
		// through to the status code.
		String code = StringUtils.isEmpty(errorLine) ? "" : errorLine.split(";")[0].trim();
		// Only an integer, optionally negative, counts as a code, so "Busy" or ";x" also returns
		// the status's code.
		if (code.matches("-?\\d+"))
		{
			return code;
		}
		return String.valueOf(status.getCode());
	}

	/**
	 * The text for the user: the node's own text after the code if it sent one, else the
	 * status's message, else the line itself.
	 */
	public String getErrorMessage(ResponseStatus status, String errorLine)
	{
		if (StringUtils.isNotEmpty(errorLine))
		{
			int separator = errorLine.indexOf(';');
			// "-14; Blocked " gives "Blocked". "-14;" has only blank text after the separator and
			// falls through.
			if (separator >= 0 && StringUtils.isNotBlank(errorLine.substring(separator + 1)))
			{
				return errorLine.substring(separator + 1).trim();
			}
		}
		String message = status.getMessage(MainActivity.getInstance());
		if (StringUtils.isEmpty(message))
		{
			// The last resort is the raw line, for example "-14;", or "" when there is no line.
			message = StringUtils.isEmpty(errorLine) ? "" : errorLine;
		}
		return message;
	}
}
