/*
 * Joins the resource-decorator and content interfaces into one type, adding no members.
 */
package jp.co.dalratix.omotenashiguidelib.resourcedecorators.contentdecorators;

import jp.co.dalratix.omotenashiguidelib.contents.IContent;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.IResourceDecorator;

public interface IContentDecorator extends IResourceDecorator, IContent {

}
