package com.fl.chat;

/** 
 * @ClassName: ICallBack 
 * @Description: 对象回调,返回对象
 */
public interface ICallBack {
	public boolean onPostExecute(Object obj);
}
