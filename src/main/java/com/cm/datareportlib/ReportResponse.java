/*
 * Server reply parsed by Gson; its success field decides whether a send counts as delivered.
 */
package com.cm.datareportlib;

import java.io.Serializable;

class ReportResponse implements Serializable {
    public boolean success;
    public String msg;
}
