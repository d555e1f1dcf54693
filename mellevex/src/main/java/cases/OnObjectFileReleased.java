/*
 * Handles an object-file-released task for a study. parseArguments turns the -t, -e and -i options
 * into the type, event and id properties that runCommand reads. runCommand then deletes the file
 * in the study's data directory, removes its STUDYDIR reference, deletes its object table row,
 * calls updateStudyOnObjectTable and, for studies that are not orders, starts a StudySynchronizer
 * task. It returns 0 when every step succeeds, -1 for bad arguments or a missing study directory,
 * and 1 when a delete or update step fails. getResources, getProperty and the two text methods
 * describe the task without running it.
 */
package cases;

import mellevex.dicom.RegisterDicomFile;
import mellevex.dotcom.StudySynchronizer;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.RepositoryHandler;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class OnObjectFileReleased extends IMScript
{
    @Override
    protected boolean parseArguments(String [] args, Properties props)
    {
        // A null argument array fails before GetOpt is created, and props is left untouched.
        if (null == args) {
            return false;
        }
        GetOpt opt;
        String option;
        boolean success = true;
        try {
            // Each of t, e and i takes an argument. An unknown option marks failure, but the loop
            // goes on, so the options after it are still stored.
            opt = new GetOpt(args, "t:e:i:");
            while ((option=opt.getNextOption()) != null) {
                if ("t".equals(option)) {
                    props.setProperty("type", opt.getArgument());
                } else if ("e".equals(option)) {
                    props.setProperty("event", opt.getArgument());
                } else if ("i".equals(option)) {
                    props.setProperty("id", opt.getArgument());
                } else {
                    success = false;
                }
            }
            // A parser error marks failure even when every option it returned was known.
            if (0 != opt.getError()) {
                success = false;
            }
        }
        catch (Throwable t) {
            // Any exception during parsing returns false, and props may already hold the values
            // set before it.
            success = false;
        }
        return success;
    }

    @Override
    protected int runCommand(Properties props, int pri, IMScriptContext context)
    {
        String event = props.getProperty("event");
        String type = props.getProperty("type");
        String object = props.getProperty("id");
        
        // Only the OBJECTFILE/RELEASED event with an id is handled. Anything else returns -1.
        if ("OBJECTFILE".equals(type) && "RELEASED".equals(event) && object != null) {
            // The id splits at its first '/', so "s1/dir/a.dcm" gives study "s1" and file
            // "dir/a.dcm".
            int sep = object.indexOf('/');
            if (sep == -1) {
                Helper.ERRORLOG("OnObjectFileReleased", "Invalid object: " + object);
                return -1;
            }
            final String studyUID = object.substring(0, sep);
            final String filename = object.substring(sep + 1);
            // The data directory is looked up before anything is deleted, so an unknown study
            // changes nothing.
            final String studydir = RepositoryHandler.getLocation(RepositoryHandler.DATA, studyUID);
            if (studydir == null) {
                Helper.ERRORLOG("OnObjectFileReleased", "Study directory does not exist: " + studyUID);
                return -1;
            }
            
            // check if the study is an 'order'
            boolean isOrder = StudyToolbox.isOrder(studyUID);
            
            // delete file on disk
            final File file = new File(studydir + "/" + filename);
            // A file that is already gone is not an error. A failed delete returns 1 before the
            // reference or the table row is touched.
            if (file.exists()) {
                // The delete result is checked because File.delete reports failure by returning
                // false rather than by throwing.
                if (!file.delete()) {
                    Helper.ERRORLOG("OnObjectFileReleased", "Object file could not be deleted: " + studydir + "/" + filename);
                    return 1;
                }
            }
            
            // remove study reference
            if (!ReferenceCounter.removeReference("STUDYDIR", studyUID, filename)) {
                // The file on disk is already deleted at this point, so this failure leaves the
                // object table row in place.
                Helper.ERRORLOG("OnObjectFileReleased", "Removing " + filename + " reference from STUDYDIR/" + studyUID + " failed");
                return 1;
            }
            
            // delete entry in object table
            try (PreparedStatement stmt = IMEnv.getDB().prepareStatement("delete from " + IMEnvBase.getEnv("OBJECTTBL") + " where STYIUID=? AND FNAME=?")) {
                // Study id and file name are bound as parameters, and only the table name comes
                // from the environment.
                stmt.setString(1, studyUID);
                stmt.setString(2, filename);
                stmt.executeUpdate();
            }
            catch (SQLException e) {
                // By the time this fails, both the file and its reference are already removed.
                Helper.ERRORLOG("OnObjectFileReleased", "Removing object table entry for " + studyUID + "/" + filename + " failed: " + Helper.throwable2String(e));
                return 1;
            }
            // Called only after the row delete succeeded.
            RegisterDicomFile.updateStudyOnObjectTable(studyUID);
            
            // trigger DotCom update for non-order studies
            if (!isOrder) {
                // isOrder was read before the file and row were deleted, so this choice uses the
                // study as it was before the release.
                StudySynchronizer.startTask(context, studyUID, true);
            }
        } else {
            Helper.ERRORLOG("OnObjectFileReleased", "Invalid argument: Type: " + type
                    + "; Event: " + event + "; Object: " + object);
            return -1;
        }
        
        // Reached only when the study directory exists and the file delete, reference removal and
        // row delete all succeeded.
        return 0;
    }

    @Override
    protected String toPrintString(Properties props)
    {
        // Missing properties print as "-", so this works even for arguments that runCommand would
        // reject.
        String type = props.getProperty("type", "-");
        String event = props.getProperty("event", "-");
        String object = props.getProperty("id", "-");
        return "Handles 'object file released' event: Type: " + type + "; Event: " + event + "; object: " + object;
    }
    
    @Override
    protected String getDisplayName(Properties props)
    {
        return "Releases object file";
    }
    
    @Override
    protected List<String> getResources(Properties args) {
        // Locks disk and DB, matching the file delete and the table updates in runCommand.
        List<String> resources = new ArrayList<String>();
        // These names are returned for any arguments, whether or not they are valid.
        resources.add("System.DISK");
        resources.add("System.DB");
        return resources;
    }
    
    @Override
    protected String getProperty(String name, Properties args)
    {
        // Only the name 1PST is answered here. Every other name goes to the superclass.
        if ("1PST".equals(name)) {
            final String object = args.getProperty("id");
            
            // try to get study UID
            String studyUID = null;
            // A null id throws here and is swallowed. A leading '/' (sep 0) also yields "Unknown
            // study".
            try {
                final int sep = object.indexOf('/');
                // Unlike runCommand, an id with no '/' does not fail here. It gives "Unknown
                // study".
                if (sep > 0) {
                    studyUID = object.substring(0, sep);                    
                }
            }
            catch (Throwable t) { }
            
            if (studyUID == null) {
                return "Unknown study";
            } else {
                return studyUID;
            }
        } else {
            return super.getProperty(name, args);
        }
    }
}
