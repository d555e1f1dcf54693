/*
 * Renders a report's images as HTML from session variables: a newline-separated list of image
 * names, an optional chosen size, and optional per-image size lines. Unless the request is
 * print-friendly or a preview, getHtml first writes a size selector form, then one IMG tag per
 * name. Each tag's URL encodes the chosen size and an occurrence counter. The chosen size also
 * decides whether width and height attributes are written, taken either from the size itself or
 * from the matching size line.
 */
package mellevex.layout.macro.label;

import mellevex.exception.IMException;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.Helper;
import mellevex.util.ValTokenizer;

import java.util.Properties;
import java.util.StringTokenizer;

public class ReportImagesMacro extends LabelMacro {
    public ReportImagesMacro(LayoutPart container) {
        super(container);
    }

    public void init() throws IMException {
    }

    public String getHtml(
        String indentLevel,
        OperatingMode operatingMode,
        LayoutDataSource datasource,
        String variableVal
    ) {
        StringBuilder sb = new StringBuilder();
        // Preview (bEdit) and print-friendly requests both skip the selector form below.
        // Print-friendly requests also change the IMG attribute and drop the load script.
        boolean preview = "true".equals(datasource.getSession().sessionVariables.getProperty("bEdit"));
        String pics = datasource.getSession().sessionVariables.getProperty("pics");
        String picsSize = datasource.getSession().sessionVariables.getProperty("imageSize");
        boolean bPrintFriendly = "true".equals(datasource.getSession().request.getParameter("cPrintFriendly"));
        // Without image names, or in VIEWEREDITING mode, nothing is rendered at all, not even the
        // selector.
        if (pics == null || (pics.trim()).length() == 0 || VIEWEREDITING.equalsStrict(operatingMode)) {
            return "";
        }
        else if(!bPrintFriendly && !preview) {
            if(picsSize == null) {
                picsSize = "";
            }
            
            picsSize = picsSize.trim();
            // The empty option means the original size and is shown as "Original". "None" hides
            // all images. The other options are width x height strings, also used as the option
            // values.
            String options[] = {"None", "", "128x128", "256x256", "512x512"};
            sb.append(indentLevel + "<FORM>\n");
            String newLevel = indent(indentLevel);
            sb.append(newLevel + "<SELECT NAME=\"imgsize\" onChange=\"changeSize(this);\">\n");
            newLevel = indent(newLevel);
            
            for(int i = 0 ; i < options.length ; i++) {
                String text = options[i];
                
                if("".equals(text)) {
                    text = "Original";
                }
                
                // The comparison uses the trimmed session size, so a stored " 256x256 " still
                // preselects that option.
                if(options[i].equals(picsSize)) {
                    sb.append(newLevel + "<OPTION VALUE=\"" + options[i] + "\" selected>&nbsp;" + text + "\n");
                } else {
                    sb.append(newLevel + "<OPTION VALUE=\"" + options[i] + "\">&nbsp;" + text + "\n");
                }
            }
            
            newLevel = unIndent(newLevel);
            sb.append(newLevel + "</SELECT>\n");
            indentLevel = unIndent(newLevel);
            sb.append(indentLevel + "</FORM>\n");
        }
        
        String picsSizes = datasource.getSession().sessionVariables.getProperty("picSizes");
        
        // The normalization is repeated because the print-friendly and preview path skipped the
        // block above.
        if(picsSize == null) {
            picsSize = "";
        }
        
        picsSize = picsSize.trim();
        
        if(picsSize.equals("None")) {
            return sb.toString();
        }
        
        String rString = "r";
        String img = ".jpg";
        ValTokenizer picsTk = new ValTokenizer(pics.trim(), '\n');
        // Size lines are consumed only for images rendered at original size, one line per such
        // image in list order. A missing picSizes gives an empty tokenizer.
        ValTokenizer sizesTk = new ValTokenizer(picsSizes == null ? "" : picsSizes.trim(), '\n');
        Properties urlMapping = new Properties();
         
        while (picsTk.hasMoreTokens()) {
            String imgName = picsTk.nextToken();
            String imgSize = picsSize;
            
            try {
                // with the original size chosen, take width and height from the 4th and 5th field of the size line
                if(("".equals(imgSize)) && sizesTk.hasMoreTokens()) {
                    StringTokenizer sizeTk = new StringTokenizer(sizesTk.nextToken());
                    
                    // A line that does not split into exactly five whitespace fields leaves
                    // imgSize empty, so that image gets no width or height. Example: "a b c 640
                    // 480" gives "640x480".
                    if(sizeTk.countTokens() == 5) {
                        sizeTk.nextToken();
                        sizeTk.nextToken();
                        sizeTk.nextToken();
                        imgSize = sizeTk.nextToken() + "x" + sizeTk.nextToken();
                    }
                }
            } catch(Throwable t) {
                ;
            }
            
            String heightWidthTags = "";
            
            if(!"".equals(imgSize)) {
                try {
                    // Turns "256x256" into width="256" height="256", because the x is replaced by
                    // the closing quote and the start of the height attribute.
                    heightWidthTags = "width=\"" + Helper.replace(imgSize, "x", "\" height=\"") + "\"";
                } catch(Throwable t) {
                    ;
                }
            }
            
            // count repeated image names so each occurrence gets its own URL suffix
            String imgOccurnce = urlMapping.getProperty(imgName, "0");
            int occurenceNo = 0;
            
            try {
                occurenceNo = Integer.parseInt(imgOccurnce) ;
            } catch(Throwable t) {
                ;
            }
            
            ++occurenceNo;
            urlMapping.setProperty(imgName, "" + occurenceNo);
            // The URL uses the selected size, not the per-image one. For name "a" and size
            // "256x256", the second occurrence gives "a.256x256r2.jpg"; at original size the first
            // gives "a.r1.jpg". Outside print-friendly mode the URL goes in the pitty attribute
            // instead of src.
            sb.append(indentLevel + "<A><IMG " + (bPrintFriendly ? "src" : "pitty") + "=\"" + imgName + "." + picsSize + rString + occurenceNo + img + "\" ");
            sb.append(heightWidthTags + " border=0 vspace=0 hspace=0></a> \n");
        }
        
        if(!bPrintFriendly) {
            // Registers loadImages to run on page load. This script tag is written with no
            // indentation and no trailing newline.
            sb.append("<script language=javascript>addLoadEvent(loadImages);</script>");
        }
        
        return sb.toString();
    }
    
    public void checkProperties() throws IMException {
    }
}
