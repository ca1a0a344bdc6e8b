/*
 * Walks module elements, the function elements inside each, and the action elements inside each
 * function. It builds Module, ModuleFunction and Action objects that point back to their owners.
 * Each action is stored twice, in its function's map and in one global map. The functions of every
 * module are also flattened into a single list.
 */
package com.sylelin.framework.web.request;

import com.sylelin.framework.Action;
import com.sylelin.framework.Module;
import com.sylelin.framework.ModuleFunction;
import com.sylelin.framework.util.XmlLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a profile (modules, their functions and the functions' actions) from XML.
 */
public class ProfileLoader {

    /**
     * Returns a map with "modules" and "functions" (Collections in document order) and "actions"
     * (actionID to Action).
     */
    public static HashMap loadProfile(String url) {
        Element root = XmlLoader.parseFromUrl(url);
        ArrayList modules = new ArrayList();
        ArrayList functions = new ArrayList();
        HashMap actions = new HashMap();
        // getElementsByTagName finds descendants at any depth, in document order, not only direct
        // children of the root.
        NodeList moduleNodes = root.getElementsByTagName("module");
        for (int i = 0; i < moduleNodes.getLength(); i++) {
            Element m = (Element) moduleNodes.item(i);
            // A missing attribute comes back from getAttribute as an empty string, not null.
            Module module = new Module(m.getAttribute("id"), m.getAttribute("name"), m.getAttribute("icon"),
                    m.getAttribute("description"), m.getAttribute("default-function"));
            ArrayList moduleFunctions = new ArrayList();
            NodeList functionNodes = m.getElementsByTagName("function");
            for (int j = 0; j < functionNodes.getLength(); j++) {
                Element f = (Element) functionNodes.item(j);
                // Each function receives its module, and each action below receives its function,
                // so an Action can be traced up to its module.
                ModuleFunction function = new ModuleFunction(f.getAttribute("id"), module, f.getAttribute("name"),
                        f.getAttribute("icon"), f.getAttribute("description"), f.getAttribute("default-action"));
                HashMap functionActions = new HashMap();
                NodeList actionNodes = f.getElementsByTagName("action");
                for (int k = 0; k < actionNodes.getLength(); k++) {
                    Element a = (Element) actionNodes.item(k);
                    Action action = new Action(a.getAttribute("id"), function, a.getAttribute("name"),
                            a.getAttribute("code"), a.getAttribute("screen"), a.getAttribute("request-handler"),
                            a.getAttribute("event-handler"));
                    // A duplicate action id replaces the earlier entry. In the global map this
                    // holds across all functions and modules, so the last one in the document
                    // wins.
                    functionActions.put(action.getId(), action);
                    actions.put(action.getId(), action);
                }
                function.setActions(functionActions);
                moduleFunctions.add(function);
            }
            module.setFunctions(moduleFunctions);
            modules.add(module);
            // The flattened list is in module order, then function order within each module.
            functions.addAll(moduleFunctions);
        }
        HashMap profile = new HashMap();
        profile.put("modules", modules);
        profile.put("functions", functions);
        profile.put("actions", actions);
        return profile;
    }
}
