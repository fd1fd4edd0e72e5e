// Stand-in for the host's HTTP library: the parameters of a report request.
package com.yy.mobile.http;

public class ReportRequestImpl extends HttpRequestParams {
}
