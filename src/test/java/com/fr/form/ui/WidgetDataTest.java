/*
 * Checks the node data that list and tree widgets send to the page. Combo boxes filter and page
 * dictionary entries. Trees are built three ways: from layer configs linked parent to child, from
 * one node attribute per level, and from a single table with a parent column through
 * RecursionDataModel. Each call returns a JSON array of nodes, which texts flattens into a short
 * string. Request parameters come from FakeWeb as name and value pairs.
 */
package com.fr.form.ui;

import com.fr.base.DefaultNameSpace;
import com.fr.data.impl.ArrayTableData;
import com.fr.data.impl.FormulaDictionary;
import com.fr.data.impl.RecursionDataModel;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.impl.TreeNodeAttr;
import com.fr.form.ui.tree.LayerConfig;
import com.fr.form.ui.tree.LayerDependence;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.NameSpace;
import com.fr.web.FakeWeb;
import com.fr.web.core.WidgetSessionIDInfor;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class WidgetDataTest {
    private final Calculator cal = Calculator.createCalculator();
    /**
     * A session with no widgets, shared by every call in the test.
     */
    private final WidgetSessionIDInfor session = new WidgetSessionIDInfor(null, null, Collections.<Widget>emptyList());

    /**
     * Every table has the columns id, name and parent; rows may give fewer values, as NUMBERS
     * does.
     */
    private static ArrayTableData table(Object[][] rows) {
        return new ArrayTableData(new String[]{"id", "name", "parent"}, rows);
    }

    private static final Object[][] NUMBERS = {{"1", "One"}, {"2", "Two"}, {"3", "Three"}, {"4", "Four"}, {"10", "Ten"}};

    /**
     * Node texts, children in brackets: "a(b,c),d".
     */
    private static String texts(JSONArray nodes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            sb.append(i > 0 ? "," : "").append(node.get("text"));
            // A node without ChildNodes gets no brackets; otherwise texts recurses, so nesting at
            // any depth is written out.
            if (node.opt("ChildNodes") != null) {
                sb.append('(').append(texts((JSONArray) node.get("ChildNodes"))).append(')');
            }
        }
        return sb.toString();
    }

    @Test
    public void comboBoxesFilterAndPage() throws Exception {
        ComboBox combo = new ComboBox();
        combo.setDictionary(new TableDataDictionary(table(NUMBERS), 0, 1));
        // Filtering by "t" ignores case and keeps Two, Three and Ten. startIndex 1 skips the first
        // match and limitIndex 2 takes the next two: Three, Ten.
        assertEquals("Three,Ten", texts(combo.createJSONData(session, cal,
                FakeWeb.request("filter", "t", "startIndex", "1", "limitIndex", "2"))));
        // With no parameters, all five entries come back in table order.
        assertEquals("One,Two,Three,Four,Ten", texts(combo.createJSONData(session, cal, FakeWeb.request())));

        ComboCheckBox check = new ComboCheckBox();
        check.setDictionary(combo.getDictionary());
        // The filter is split at the comma into the terms One and w: "One" matches One and "w"
        // matches Two, giving One,Two.
        assertEquals("One,Two", texts(check.createJSONData(session, cal, FakeWeb.request("filter", "One,w"))));
    }

    @Test
    public void treesFromLayersAndFromParentColumn() throws Exception {
        LayerConfig provinces = new LayerConfig(1);
        provinces.setTableData(table(new Object[][]{{"p1", "Zhejiang"}, {"p2", "Jiangsu"}}));
        provinces.setViewColumn(1);
        LayerConfig cities = new LayerConfig(2);
        cities.setTableData(table(new Object[][]{{"c1", "Hangzhou", "p1"}, {"c2", "Ningbo", "p1"}, {"c3", "Nanjing", "p2"}}));
        cities.setViewColumn(1);
        // Links the city layer to the province layer, so each province holds the cities whose
        // parent column equals its id: p1 gets Hangzhou and Ningbo, p2 gets Nanjing.
        cities.addAll(Collections.singletonList(new LayerDependence(1, 2)));
        TreeEditor layered = new TreeEditor();
        layered.setLayerBuild(true);
        // The configs are given cities first, yet provinces form the top level, so the levels
        // follow the layer numbers 1 and 2.
        layered.setLayerConfigs(Arrays.asList(cities, provinces));
        assertEquals("Zhejiang(Hangzhou,Ningbo),Jiangsu(Nanjing)", texts(layered.createJSONData(session, cal, FakeWeb.request())));
        // "nan" matches only Nanjing, so the result keeps Nanjing under its parent Jiangsu and
        // drops Zhejiang.
        assertEquals("Jiangsu(Nanjing)", texts(layered.createJSONData(session, cal, FakeWeb.request("dataFilter", "nan"))));
        // a blank filter is no filter: nothing is expanded
        assertEquals(layered.createJSONData(session, cal, FakeWeb.request()).toString(),
                layered.createJSONData(session, cal, FakeWeb.request("dataFilter", "")).toString());

        StableFactory.registerMarkedObject(NameSpace.class.getName(), DefaultNameSpace.getInstance());
        FormulaDictionary cityNames = new FormulaDictionary();
        // $LAYER1 is the chosen province key from column 0 (p1 or p2), not its name. p1 yields
        // Hangzhou and Ningbo, and any other key yields Nanjing.
        cityNames.setProduceFormula("=IF($LAYER1 = \"p1\", [\"Hangzhou\", \"Ningbo\"], [\"Nanjing\"])");
        TreeEditor atOnce = new TreeEditor();
        // With ajax off, every level is built in this one call, and the formula runs once per
        // province.
        atOnce.setAjax(false);
        atOnce.setTreeNodeAttr(new TreeNodeAttr[]{new TreeNodeAttr(new TableDataDictionary(provinces.getTableData(), 0, 1)), new TreeNodeAttr(cityNames)});
        assertEquals("Zhejiang(Hangzhou,Ningbo),Jiangsu(Nanjing)", texts(atOnce.createJSONData(session, cal, FakeWeb.request())));
        // "jiangs" matches Jiangsu, so only that branch is returned.
        assertEquals("Jiangsu(Nanjing)", texts(atOnce.createJSONData(session, cal, FakeWeb.request("dataFilter", "jiangs"))));

        TreeEditor whole = new TreeEditor();
        // Overrides createDataModel to wrap the table in a RecursionDataModel over id column 0 and
        // parent column 2, where an empty parent marks a top node. The checked exception is
        // wrapped in a RuntimeException because this override declares none.
        whole.setNodeOrDict(new TableDataDictionary(new ArrayTableData(null, null) {
            public DataModel createDataModel(Calculator c) {
                try {
                    return new RecursionDataModel(table(new Object[][]{{"1", "Zhejiang", ""}, {"2", "Hangzhou", "1"},
                            {"3", "Jiangsu", ""}, {"4", "Nanjing", "3"}, {"5", "Xuanwu", "4"}}).createDataModel(c), 0, 2);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, 0, 1));
        // Without forceLoadComplete only the top nodes come back.
        assertEquals("Zhejiang,Jiangsu", texts(whole.createJSONData(session, cal, FakeWeb.request())));
        // tree_forceLoadComplete=true loads every depth, down to Xuanwu under Nanjing under
        // Jiangsu.
        assertEquals("Zhejiang(Hangzhou),Jiangsu(Nanjing(Xuanwu))",
                texts(whole.createJSONData(session, cal, FakeWeb.request("tree_forceLoadComplete", "true"))));
    }
}
