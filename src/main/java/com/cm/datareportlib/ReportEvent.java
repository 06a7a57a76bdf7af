package com.cm.datareportlib;

import com.google.gson.JsonObject;

// 单条事件，Gson 序列化后作为 api/v2/record 的请求体
class ReportEvent {
    public JsonObject base;
    public JsonObject event;
}
