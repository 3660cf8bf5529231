/*
 * Root path of the event log manager service and its single log endpoint.
 */
package fr.valnoren.boot.enterprise.service.rest;

import lombok.experimental.UtilityClass;

@UtilityClass
public class RestEventLogManagerRoutes
{
	public final String BASE = "/service/rest/event-log-manager";

	public final String LOG = "/log";
}
