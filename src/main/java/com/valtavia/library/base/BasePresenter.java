package com.valtavia.library.base;

/**
 * Description:Presenter基类
 */
public abstract class BasePresenter {
}
