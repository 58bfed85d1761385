package com.wt.car.user.pro

/**
 * 基础回调
 **/
interface IProCallback {
}
