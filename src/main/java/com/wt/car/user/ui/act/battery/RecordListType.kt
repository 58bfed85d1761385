/*
 * Gson type token giving the generic List<RecordInfo> type for parsing.
 */
package com.wt.car.user.ui.act.battery

import com.google.gson.reflect.TypeToken
import com.wt.car.user.bean.RecordInfo

class RecordListType : TypeToken<List<RecordInfo>>() {}
