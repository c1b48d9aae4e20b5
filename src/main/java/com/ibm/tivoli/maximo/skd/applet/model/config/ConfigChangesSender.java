/*
 * Stamps a GanttConfigChanges object with this sender's project id, writes it as a Java object
 * stream in a POST to the servlet's configchanges path, and turns a reply other than 200 into an
 * IOException.
 */
package com.ibm.tivoli.maximo.skd.applet.model.config;

import com.ibm.tivoli.maximo.skd.model.GanttConfigChanges;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the viewer's configuration changes (split pane positions, visible time, selected rows) to
 * the scheduler servlet, which keeps them for the viewer's project.
 */
public class ConfigChangesSender {

	private String servletURLBase;

	private String projectId;

	public ConfigChangesSender(String servletURLBase, String projectId) {
		this.servletURLBase = servletURLBase;
		this.projectId = projectId;
	}

	public void sendConfigChanges(GanttConfigChanges configChanges) throws IOException {
		// This mutates the caller's object, replacing any project id it held.
		configChanges.setProjectId(projectId);
		HttpURLConnection connection = (HttpURLConnection) new URL(servletURLBase + "/configchanges").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		try (ObjectOutputStream oos = new ObjectOutputStream(connection.getOutputStream())) {
			oos.writeObject(configChanges);
		}
		// Reading the code completes the exchange. For codes of 400 and above, getInputStream
		// itself throws, so the message below covers other non-200 codes such as 204.
		int code = connection.getResponseCode();
		connection.getInputStream().close();
		if (code != 200)
			throw new IOException("The configuration changes were refused: " + code);
	}
}
