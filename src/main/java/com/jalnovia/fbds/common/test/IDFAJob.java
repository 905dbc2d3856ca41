/*
 * Runs a Hadoop job that scans one day of web records, pulls ID-shaped values out of URL query
 * strings, and writes each distinct value once. main adds 24 hourly input directories for the
 * given date and sets the output path. TokenizerMapper emits each candidate value as a key with no
 * value. A single JobReducer then writes each key it receives, which removes duplicates across all
 * hours.
 */
package com.jalnovia.fbds.common.test;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.util.GenericOptionsParser;

public class IDFAJob {
	public static void main(String[] args) throws Exception {
		Configuration conf = new Configuration();
		// These settings must go into conf before Job.getInstance, which takes its configuration
		// from conf at that point.
		conf.set("hadoop.job.history.user.location","none");
		conf.set("mapreduce.fileoutputcommitter.marksuccessfuljobs","false");
		conf.setBoolean("mapred.output.compress", false);
		conf.setBoolean("mapreduce.map.output.compress", false);
		conf.set("mapreduce.job.queuename", "root.aidata");
		// GenericOptionsParser consumes Hadoop's generic options, so otherArgs holds only the date
		// and the output path.
		String[] otherArgs = new GenericOptionsParser(conf, args)
				.getRemainingArgs();

		if (otherArgs.length < 2) {
			System.err.println("Usage: IDFAJob <in> <out>");
			System.exit(2);
		}

		Job job = Job.getInstance(conf);

		job.setJobName(IDFAJob.class.getSimpleName());
		job.setJarByClass(IDFAJob.class);
		job.setMapperClass(TokenizerMapper.class);
		job.setMapOutputKeyClass(Text.class);
		job.setMapOutputValueClass(NullWritable.class);
		job.setReducerClass(JobReducer.class);
		job.setMapOutputKeyClass(Text.class);
		job.setMapOutputValueClass(NullWritable.class);
		// With one reduce task, all distinct values end up in a single output file.
		job.setNumReduceTasks(1);

		String date = otherArgs[0];
		// 添加该日期24个小时的输入目录
		String path;
		// Hours below 10 get a leading zero, so the hour part is always two digits: hour 5 reads
		// timeid=<date>05 and hour 14 reads timeid=<date>14.
		for(int i=0;i<24;i++){
			if(i<10){
				path="/aidata/mixdata/srctables/dpi/timeid=" + date + "0" + i +"/typeid=web";
			}
			else{
				path="/aidata/mixdata/srctables/dpi/timeid=" + date + i +"/typeid=web";
			}
			FileInputFormat.addInputPath(job, new Path(path));
			System.out.println("added "+ path);
		}

		FileOutputFormat.setOutputPath(job, new Path(otherArgs[1]));

		System.exit(job.waitForCompletion(true) ? 0 : 1);
	}

	public static class TokenizerMapper extends
			Mapper<LongWritable, Text, Text, NullWritable> {

		Text outValue = new Text();
		/**
		 * The pattern is applied with matches, so the whole query string must end in groups of 8,
		 * 4, 4, 4 and 12 letters or digits joined by dashes.
		 */
		static String reg=".*[0-9A-Za-z]{8}+-[0-9A-Za-z]{4}+-[0-9A-Za-z]{4}+-[0-9A-Za-z]{4}+-[0-9A-Za-z]{12}";
		static Pattern p=Pattern.compile(reg);
		public void map(LongWritable key, Text value, Context context)
				throws IOException, InterruptedException {

			// Fields are split on \01. The URL is field 25, so a record with fewer than 26 fields
			// is skipped.
			String[] lineSplit = value.toString().split("\01");
			if (lineSplit.length<26){
				return;
			}

			String url=lineSplit[25];
			if(!url.contains("?")){
				return;
			}
			// Only the text after the first "?" is tested and split.
			String query=url.substring(url.indexOf("?")+1);
			if(query.matches(reg)){
				String[] querySplit=query.split("&");

				// A parameter without exactly one "=", or a value that is not 36 characters in five
				// dash groups, is skipped.
				for (String keyvalue:querySplit){
					String[] kvSplit=keyvalue.split("=");
					if (kvSplit.length!=2){
						continue;
					}
					String v=kvSplit[1];
					String[] vSplit=v.split("-");
					if (vSplit.length!=5 || v.length()!=36){
						continue;
					}
					outValue.set(v);
					context.write(outValue, NullWritable.get());
				}
			}
		}
	}
	
	public static class JobReducer extends
			Reducer<Text, NullWritable, Text, NullWritable> {
		@Override
		protected void cleanup(Context context) throws IOException,
				InterruptedException {
		}

		@Override
		protected void setup(Context context) throws IOException,
				InterruptedException {
		}

		@Override
		public void reduce(Text key, Iterable<NullWritable> values,
				Context context) {
			try {
				// Keys arrive grouped, so writing the key once per call outputs each value exactly
				// once, however many times it was mapped.
				context.write(key, NullWritable.get());
			} catch (IOException e) {
				throw new RuntimeException(e);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

}
