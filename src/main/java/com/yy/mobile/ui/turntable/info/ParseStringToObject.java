/*
 * Fills public fields of an object by reflection from a comma-separated list of name=value pairs,
 * converting each value by the field's declared type. Each pair is handled on its own, so a
 * failing pair is logged and skipped while the other pairs are still applied.
 */
package com.yy.mobile.ui.turntable.info;

import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;

import java.lang.reflect.Field;

@DontProguardClass
public class ParseStringToObject {
	
	/**
	 * 将"属性=值,属性=值"格式的字符串按属性名赋值给对象，仅支持int、long和String类型的属性
	 */
	public static void setFileValue(Object object,String data){
		// data must not be null: split runs before the try, so a null string throws before any
		// field is set.
		String[] valueString = data.split(",");
		for (String string : valueString) {
			
			// Only the first two parts are used, so "a=1=2" sets a to "1", and a pair with no "="
			// is skipped.
			String[] propertyValue = string.split("=");
			//有属性名称及值
			if(propertyValue != null && propertyValue.length >= 2){
				try {
					Field field = object.getClass().getDeclaredField(propertyValue[0]);
					String type = field.getGenericType().toString(); 
		            // Fields of any other type, such as boolean or float, are left unchanged.
		            if (type.equals("class java.lang.Integer") || type.equals("int")) {
		            	field.set(object, StringUtil.safeParseInt(propertyValue[1]));
		            } else if (type.equals("class java.lang.Long") || type.equals("long")) {
		            	field.set(object, StringUtil.safeParseLong(propertyValue[1]));
		            } else if (type.equals("class java.lang.String")) { 
		            	field.set(object, propertyValue[1]);
		            }
		            
				} catch (NoSuchFieldException e) {
					Logger2.error("TurnTableEntryInfo", "[setFileValue] protery[0]="+propertyValue[0]+",e="+e.toString());
				} catch (IllegalAccessException e) {
					Logger2.error("TurnTableEntryInfo", "[setFileValue] protery[0]="+propertyValue[0]+",e="+e.toString());
				} catch (Exception e) {
					Logger2.error("TurnTableEntryInfo", "[setFileValue] protery[0]="+propertyValue[0]+",e="+e.toString());
				}		
			}
		}
	}
}
