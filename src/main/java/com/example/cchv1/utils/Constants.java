/*
 * Static fields shared across the app: fixed map coordinates plus the car's mutable position and
 * state flags, which any class can read and write directly.
 */
package com.example.cchv1.utils;

import com.amap.api.maps2d.model.LatLng;

//全局常量与状态
public class Constants {
	//加载失败的网页地址，错误页面的重新加载按钮使用
	public static String failurl1;
	public static String failurl2;
	public static String failurl5;
	//成都，地图中心
	public static final LatLng CHENGDU = new LatLng(30.679879, 104.064855);
	//汽车的起始位置
	public static final LatLng Car = CHENGDU;
	//汽车当前的出发位置
	public static LatLng NowCarPos = Car;
	//汽车是否正在行驶（0或1）
	public static int isMoving = 0;
	//汽车是否已被点击启动（0或1）
	public static int isClickCar = 0;
}
