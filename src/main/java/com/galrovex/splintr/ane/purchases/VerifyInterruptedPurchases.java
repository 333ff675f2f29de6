package com.galrovex.splintr.ane.purchases;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;

public class VerifyInterruptedPurchases implements FREFunction 
{	
	// reads the purchase ids passed from as3 and hands them to the
	// PurchasesManager for verification; if reading fails an empty list is passed.
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		List<String> items = new ArrayList<String>();
		// The cast is outside the try, so a non-array argument throws instead of giving an empty
		// list.
		FREArray inputList = (FREArray) args[0];
		
		try
		{
			long length;
			length = inputList.getLength();
			
			for (long i = 0; i < length; i++)
			{
				items.add(inputList.getObjectAt(i).getAsString());
			}
		}
		catch (Exception e)
		{
			// Drop ids read before the failure so a partial list is never verified.
			items.clear();
		}
		
	    PurchasesManager.instance().verifyInterruptedPurchases(items);
		return null;
	}
}
