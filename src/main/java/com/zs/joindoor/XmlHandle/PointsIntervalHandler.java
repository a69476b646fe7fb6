/*
 * Builds a ResponsePointsInterval from a SAX parse of a points-interval response. The response,
 * the interval list and each Interval are created as their elements open. As elements close, the
 * inherited builder's text fills the current interval, finished intervals are appended, and the
 * list is attached when Intervals closes.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.Interval;
import com.zs.joindoor.model.ResponsePointsInterval;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PointsIntervalHandler  extends XmlHandler{
	
	private ResponsePointsInterval responsePointsInterval;
	private List<Interval> intervals;
	private Interval interval;

	/**
	 * Null until the Gifts_Points_Interval_get_Response element opens.
	 */
	public ResponsePointsInterval getResponsePointsInterval() {
		return responsePointsInterval;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		
		if(localName.equalsIgnoreCase("Gifts_Points_Interval_get_Response")){
			responsePointsInterval = new ResponsePointsInterval();
		}else if(localName.equalsIgnoreCase("Intervals")){
			intervals = new ArrayList<Interval>();
		}
		else if(localName.equalsIgnoreCase("Interval")){
			interval = new Interval();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		
		// Setters need an Interval start before them; values stay text, so Minvalue and MaxValue
		// are neither parsed nor compared here.
		if(localName.equalsIgnoreCase("Id")){
			interval.setId(builder.toString());
        }
        else if(localName.equalsIgnoreCase("IntervalValues")){
       		interval.setIntervalValues(builder.toString());
        }else if(localName.equalsIgnoreCase("Minvalue")){
        	interval.setMinValue(builder.toString());
        }else if(localName.equalsIgnoreCase("MaxValue")){
        	interval.setMaxValue(builder.toString());
        }
        else if(localName.equalsIgnoreCase("Interval")){
        	intervals.add(interval);
        }else if(localName.equalsIgnoreCase("Intervals")){
        	responsePointsInterval.setIntervals(intervals);
        }
	}
}
