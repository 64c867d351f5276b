// Stands in for xUtils 2's RequestParams: the app passes none, so it holds nothing.
package com.lidroid.xutils.http;

public class RequestParams {
}
