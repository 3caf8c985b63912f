/*
 * Reads the ChinaArea.xml asset with a pull parser into a tree of provinces, their cities and each
 * city's districts. A start tag opens a new object and its child list; the matching end tag
 * attaches the list and adds the object to its parent. The locals therefore track the current
 * position in the tree. On a parse or I/O error the trace is printed and whatever was built so far
 * is returned, or null if the error came before the document start.
 */
package com.lanvimex.yuexianghui.utils;

import android.content.Context;
import android.util.Xml;

import com.lanvimex.yuexianghui.domain.CityEntity;
import com.lanvimex.yuexianghui.domain.PieceArea;
import com.lanvimex.yuexianghui.domain.Provice;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseCountXML {
	/**
	 * 解析assets中的ChinaArea.xml,得到省、市、区列表
	 */
	public static List<Provice> parseProvince(Context context){
		List<Provice> proviceList = null;
		Provice provice = null ;
		List<CityEntity> cityList = null;
		CityEntity city = null ;
		List<PieceArea> pieceAreaList = null;
			XmlPullParser  xrpCity  = Xml.newPullParser();
			// 解析完成或出错都会关闭流
			try (InputStream   is = context.getAssets().open("ChinaArea.xml")) {
				 xrpCity.setInput(is, "UTF-8");
				int eventType = xrpCity.getEventType(); 
				while(eventType != XmlPullParser.END_DOCUMENT ){
						
					 switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						proviceList = new ArrayList<Provice>();
					 break;
					case XmlPullParser.START_TAG:{
						
					 if("province".equals(xrpCity.getName())){
					  provice = new Provice();
					  cityList = new ArrayList<CityEntity>();
					  // Each name comes from an attribute named like its tag, e.g. a province
					  // element's own province attribute gives provinceName.
					  provice.provinceName = xrpCity.getAttributeValue(null,"province");
					 }else if("City".equals(xrpCity.getName())){
						 city = new CityEntity();
						 pieceAreaList= new ArrayList<PieceArea>();
						 city.cityName = xrpCity.getAttributeValue(null,"City");
					 }else if("Piecearea".equals(xrpCity.getName())){
						 PieceArea area = new PieceArea();
						 area.areaName = xrpCity.getAttributeValue(null,"Piecearea");
						 pieceAreaList.add(area);
					 }
					 break;
					 }
					case XmlPullParser.END_TAG: {
					 if("province".equals(xrpCity.getName())){
						 if(provice!=null){
							 provice.cityEntitys = cityList;
							 proviceList.add(provice);
							 // Clearing the current province and its city list keeps the next
							 // province from reusing them.
							 provice = null;
							 cityList = null;
						 }
					 }else if("City".equals(xrpCity.getName())){
						 //为市添加区域
						 city.pieceAreas = pieceAreaList;
						 // The city joins the list of the province still open, so City elements
						 // must sit inside a province element.
						 cityList.add(city);
						 city = null;
						 pieceAreaList = null;
					 }else if("Piecearea".equals(xrpCity.getName())){
						 
					 }
					 break;
					}
					}
				  	eventType = xrpCity.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
				return proviceList;
	}
}
