/*
 * Turns the data object's "product" entry into a list of Product objects, one per key, with the
 * key used as the product id.
 */
package com.rn.sdk.entity.response;

import com.rn.sdk.entity.Product;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class QueryItemResponseData extends ResponseData {
    private List<Product> productList;

    public QueryItemResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        productList = new ArrayList<Product>();

        // The product entry is read as a string and parsed again. If it is missing, the empty
        // string fails to parse and the list stays empty.
        String strProduct = jsonData.optString("product");
        try {
            JSONObject products = new JSONObject(strProduct);
            Iterator<String> _productIds = products.keys();

            while (_productIds.hasNext()) {
                String _productId = _productIds.next();
                // A value that is not an object gives null here, so the next line throws and the
                // exception ends the loop, keeping the products already added.
                JSONObject _productObj = products.optJSONObject(_productId);
                String productName = _productObj.optString("product_name", "");
                String summary = _productObj.optString("summary", "");
                String price = _productObj.optString("price", "");
                String roseNum = _productObj.optString("gold", "");
                Product singleProduct = new Product(_productId, productName, summary, price, roseNum);
                productList.add(singleProduct);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Product> getProductList() {
        return productList;
    }
}
