// Stand-in for the guide SDK's missing content interface (members its present files call).
package jp.co.dalratix.omotenashiguidelib.contents;

public interface IContent {
    long getJsonByteSize();
    String getSpotUuid();
    jp.co.dalratix.omotenashiguidelib.resourcedecorators.SpotDecorator getSpot();
}
